/*
 * Initializes the SafeQR scanning client when the process starts, then serves a BarcodeApiImpl
 * through a ReMessenger server.
 */
package com.qihoo.barcodescan;

import android.app.Application;

import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.safescanner.SafeQRClient;

public class BApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SafeQRClient.init(this, "YOUR_CLIENT_ID");
        new ReMessenger().asServer().serve(new BarcodeApiImpl(this));
    }

}
