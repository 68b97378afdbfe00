/*
 * Runs one camera scan. onCreate wires the scan view's prepared, decode and error listeners, then
 * starts scanning at once or asks for the camera permission and starts from
 * onRequestPermissionsResult. startScan tells the view the permission is granted and starts its
 * decode thread; once the view reports it is prepared, the preview starts. A decoded result goes
 * to the SDK's callback with its type code and the screen closes. onDestroy releases the shared
 * camera and stops the decode looper.
 */
package com.qihoo360.safescanner.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.zxing.Result;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.barcode.BarcodeScanView;
import com.qihoo360.safescanner.barcode.BarcodeTypeUtils;
import com.qihoo360.safescanner.barcode.CameraManager;
import com.qihoo360.safescanner.barcode.DefaultScanCursorView;
import com.qihoo360.safescanner.base.BaseActivity;
import com.qihoo360.safescanner.utils.ToastUtils;

/**
 * 扫码页：相机预览上叠加扫码框，读到码后交给 ScanResultCallBack 并关闭
 */
public class ScanActivity extends BaseActivity {

    private BarcodeScanView scanView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        scanView = (BarcodeScanView) findViewById(R.id.scan_view);
        scanView.setScanCursorView((DefaultScanCursorView) findViewById(R.id.scan_cursor_view));
        scanView.setOnPreparedListener(new BarcodeScanView.PreparedListener() {
            @Override
            public void onPrepared() {
                // The camera opens in the background and may be ready only after the screen is gone.
                if (isDestroyed()) {
                    CameraManager.getInstance().release();
                } else {
                    scanView.startCamera();
                }
            }
        });
        scanView.setOnDecodeResultListener(new BarcodeScanView.DecodeResultListener() {
            @Override
            public void onDecodeResult(Result result) {
                SafeQRContext.ScanResultCallBack callBack = SafeQRContext.getInstance().getScanResultCallBack();
                // With no callback registered the decoded text is dropped, but the screen still
                // closes.
                if (callBack != null) {
                    // The callback gets the raw text and the numeric type code that
                    // BarcodeTypeUtils derives from the result.
                    callBack.overrideSafeQRLoading(result.getText(), BarcodeTypeUtils.getTypeCode(result));
                }
                finish();
            }
        });
        scanView.setOnErrorListener(new BarcodeScanView.ErrorListener() {
            @Override
            public void onError(int errCode) {
                // Every error code gets the same toast and closes the screen.
                ToastUtils.show(ScanActivity.this, "无法打开相机");
                finish();
            }
        });
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            // Request code 0 is never checked in onRequestPermissionsResult; the first grant
            // result alone decides.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is cancelled, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            ToastUtils.show(this, "没有相机权限，无法扫码");
            finish();
        }
    }

    private void startScan() {
        scanView.setPermissionStatus(PackageManager.PERMISSION_GRANTED);
        scanView.startDecodeThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().release();
        // Only startScan starts the decode thread, so after a refused permission there may be no
        // handler. Quitting its looper ends that thread.
        if (scanView.decodeHandler != null) {
            scanView.decodeHandler.getLooper().quit();
        }
    }
}
