/*
 * Entry points for a host app: init sets up the shared SafeQRContext, and startScan stores the
 * result and exit callbacks there before opening ScanActivity.
 */
package com.qihoo360.safescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.safescanner.views.ScanActivity;

/**
 * 二维码SDK入口
 */
public final class SafeQRClient {

    public static void init(Context context, String from) {
        SafeQRContext.init(context, from);
    }

    /**
     * Both callbacks are kept in SafeQRContext before the scan screen opens.
     */
    public static void startScan(Activity activity, SafeQRContext.ScanResultCallBack scanResultCallBack,
            SafeQRContext.SafeQRExitCallBack exitCallBack) {
        SafeQRContext.getInstance().setScanResultCallBack(scanResultCallBack);
        SafeQRContext.getInstance().setSafeQRExitCallBack(exitCallBack);
        // The scan screen is started with startActivity, not startActivityForResult, so results
        // reach the host through the stored callbacks.
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }
}
