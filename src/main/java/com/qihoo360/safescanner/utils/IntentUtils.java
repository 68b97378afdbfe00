package com.qihoo360.safescanner.utils;

import android.content.Intent;

public final class IntentUtils {

    /**
     * An extra that cannot be read, such as one of a class this process lacks, gives null.
     */
    public static String getStringExtra(Intent intent, String name) {
        try {
            return intent.getStringExtra(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
