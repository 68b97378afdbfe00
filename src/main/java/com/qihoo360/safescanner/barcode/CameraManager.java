/*
 * A single shared instance drives the camera through prepare, preview and release. prepareAsync
 * records the view's surface and error listener, opens the camera on a worker thread, then tells
 * the view it is prepared or has failed. startPreview needs that opened camera and a set callback;
 * it binds the surface and starts frames. The PreviewCallback passes one frame per request to a
 * decode handler. release stops the camera, drops any pending frame request and reports that
 * scanning is complete.
 */
package com.qihoo360.safescanner.barcode;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qihoo360.safescanner.log.LogUtils;
import com.qihoo360.safescanner.utils.ThreadUtils;

import java.io.IOException;
import java.util.Objects;

/**
 * 相机管理：打开相机、预览，并把预览帧交给解码线程
 */
public final class CameraManager {

    /**
     * Codes passed to ScanErrorListener.onError: 1 when opening the camera fails, 2 when the
     * preview display cannot be set.
     */
    public static final int ERROR_OPEN_CAMERA = 1;
    public static final int ERROR_START_PREVIEW = 2;

    private static final CameraManager instance = new CameraManager();

    /**
     * Written on the worker thread in prepareAsync and read by startPreview and release; null
     * until opened and again after release.
     */
    Camera camera;
    private SurfaceHolder surfaceHolder;
    private ScanErrorListener errorListener;
    /**
     * Must be set before startPreview, which calls it without a null check; release checks it
     * first.
     */
    public ScanStateListener callback;
    public final PreviewCallback previewCallback = new PreviewCallback();

    public interface FrameRequestListener {
    }

    public interface ScanStateListener {
        void onScanBegin();

        void onScanComplete();
    }

    public interface PreviewListener {
        void onScanPrepared();
    }

    public interface ScanErrorListener {
        void onError(int errCode);
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /**
     * Opens the camera off the main thread for the view whose surface will show the preview.
     */
    public <T extends SurfaceView & PreviewListener & ScanErrorListener> void prepareAsync(final T view) {
        surfaceHolder = view.getHolder();
        errorListener = view;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a back-facing camera open() gives null, which counts as a failure.
                    camera = Objects.requireNonNull(Camera.open());
                    view.onScanPrepared();
                } catch (RuntimeException e) {
                    LogUtils.info(LogUtils.DEFAULT_TAG, "open camera failed: " + e);
                    view.onError(ERROR_OPEN_CAMERA);
                }
            }
        });
    }

    /**
     * Needs prepareAsync to have opened the camera. Only an IOException from setting the display
     * is turned into ERROR_START_PREVIEW; any other failure propagates to the caller.
     */
    public void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            callback.onScanBegin();
        } catch (IOException e) {
            LogUtils.info(LogUtils.DEFAULT_TAG, "start preview failed: " + e);
            errorListener.onError(ERROR_START_PREVIEW);
        }
    }

    public void release() {
        if (camera != null) {
            // The frame callback is detached before the preview stops, so previewCallback gets no
            // further frames during shutdown.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            // Drops any pending frame request, so the next session starts with none.
            previewCallback.requestFrame(null);
        }
        if (callback != null) {
            callback.onScanComplete();
        }
    }

    /**
     * Hands the next preview frame, and only that one, to the handler that asked for it.
     */
    public static final class PreviewCallback implements Camera.PreviewCallback {

        private Handler handler;

        /**
         * Each call replaces any earlier request, and null cancels it; both methods lock the
         * callback, so a request and a delivered frame cannot interleave.
         */
        public synchronized void requestFrame(Handler handler) {
            this.handler = handler;
        }

        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The message carries the width in arg1, the height in arg2 and the raw frame
                // bytes as obj, so the decoder knows the frame's size.
                handler.obtainMessage(BarcodeScanView.DecodeHandler.MSG_DECODE_IMAGE, size.width, size.height, data)
                        .sendToTarget();
                // Later frames are dropped until requestFrame is called again.
                handler = null;
            }
        }
    }
}
