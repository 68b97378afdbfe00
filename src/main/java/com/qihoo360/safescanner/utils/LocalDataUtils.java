/*
 * Keeps string values for the SDK in one private preferences file, fetched again from the SDK
 * context singleton on every call. Writes go through apply(), so putString returns before the
 * value reaches disk.
 */
package com.qihoo360.safescanner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.safescanner.SafeQRContext;

/**
 * The SDK's own shared preferences; a missing value reads as "".
 */
public final class LocalDataUtils {

    static SharedPreferences preferences() {
        return SafeQRContext.getInstance().getSharedPreferences("safe_qr_local_data", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
