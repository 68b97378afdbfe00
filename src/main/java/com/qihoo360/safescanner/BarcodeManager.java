package com.qihoo360.safescanner;

import com.qihoo.browser.barcode.BarcodeInterceptor;

/**
 * Holds the interceptor that the host hands to the plug-in.
 */
public final class BarcodeManager {

    private static final BarcodeManager instance = new BarcodeManager();

    BarcodeInterceptor interceptor;

    public static BarcodeManager getInstance() {
        return instance;
    }

    public void setInterceptor(BarcodeInterceptor interceptor) {
        this.interceptor = interceptor;
    }
}
