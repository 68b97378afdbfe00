package com.qihoo360.safescanner.utils;

import android.os.Handler;
import android.os.Looper;

public final class BackgroundInitializer {

    /**
     * Loads the SDK's preferences off the main thread. SafeQRContext calls this from its
     * constructor, before init has published the instance, so the work waits for the main thread
     * to finish init.
     */
    public static void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        LocalDataUtils.preferences();
                    }
                });
            }
        });
    }
}
