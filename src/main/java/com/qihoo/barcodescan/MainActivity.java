/*
 * Shows a black placeholder, saves any "pkg" extra, and starts a SafeQR scan with two callbacks. A
 * scan result closes the activity, broadcasts the encrypted text and type as "ret" and "type" in
 * the same format BarcodeCheckService uses, then clears its callback. An exit callback closes the
 * activity and clears itself. A delayed post also closes the activity 1500 ms after creation, and
 * finish ignores any call after the first.
 */
package com.qihoo.barcodescan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.replugin.loader.a.PluginActivity;
import com.qihoo360.safescanner.SafeQRClient;
import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.utils.AppUtils;
import com.qihoo360.safescanner.utils.IntentUtils;
import com.qihoo360.safescanner.utils.LocalDataUtils;

public class MainActivity extends PluginActivity {
    private View blankView;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void finish() {
        // The isFinishing guard lets the timer, the result callback and the exit callback each
        // call finish while only the first call takes effect.
        if (!isFinishing()) {
            super.finish();
            handler.removeCallbacksAndMessages(null);
            blankView.setBackgroundColor(Color.TRANSPARENT);
            // Zero animation resources close the activity without a transition, and the
            // transparent background keeps the black view from showing while it closes.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blankView = new View(this);
        blankView.setBackgroundColor(Color.BLACK);
        setContentView(blankView);

        // The activity closes itself 1500 ms after creation even if no scan callback ever arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);

        if (getIntent() != null) {
            // Written under the same key that BarcodeCheckService uses for its "pkg" extra.
            if (!TextUtils.isEmpty(IntentUtils.getStringExtra(getIntent(), "pkg"))) {
                LocalDataUtils.putString("barcode_setting_pkg", IntentUtils.getStringExtra(getIntent(), "pkg"));
            }
        }

        SafeQRClient.startScan(MainActivity.this, new SafeQRContext.ScanResultCallBack() {
            @Override
            public void overrideSafeQRLoading(String barcode_url, String barcode_type) {
                // Closes the activity first; if the timer already did so, the guard makes this
                // call do nothing.
                finish();


                Intent intent = new Intent("com.qihoo.barcodescan.result");

                // Both values are capped at 500 characters and encrypted, matching the result
                // broadcast that BarcodeCheckService sends; an empty value is left out of the
                // intent.
                if (!TextUtils.isEmpty(barcode_url)) {
                    if (barcode_url.length() > 500) {
                        barcode_url = barcode_url.substring(0, 500);
                    }
                    intent.putExtra("ret", BarcodeCrypto.encrypt(barcode_url.getBytes()));
                }

                if (!TextUtils.isEmpty(barcode_type)) {
                    if (barcode_type.length() > 500) {
                        barcode_type = barcode_type.substring(0, 500);
                    }
                    intent.putExtra("type", BarcodeCrypto.encrypt(barcode_type.getBytes()));
                }
                sendBroadcast(AppUtils.toSettingPackage(intent));

                //最后清理回调
                SafeQRContext.getInstance().setScanResultCallBack(null);
            }
        }, new SafeQRContext.SafeQRExitCallBack() {
            @Override
            public void onSafeQRExit() {
                finish();
                // Clears the exit callback so it is not kept after use.
                SafeQRContext.getInstance().setSafeQRExitCallBack(null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed finish if the activity is destroyed before it fires.
        handler.removeCallbacksAndMessages(null);
    }
}
