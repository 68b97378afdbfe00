/*
 * Hosts the camera preview surface and runs a barcode decode loop on a background thread.
 * startDecodeThread asks CameraManager to prepare and creates the decode thread, and startCamera
 * starts the preview. The camera's begin callback makes the UI handler request the first frame.
 * Each frame comes back to DecodeHandler, which crops and rotates it in portrait, decodes it with
 * ZXing, and then either posts the result to the UI thread and stops or asks for another frame.
 * Camera prepare, begin and error events are relayed through uiHandler, so the registered
 * listeners run on the thread that built the view.
 */
package com.qihoo360.safescanner.barcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.qihoo360.safescanner.log.LogUtils;

import java.util.Hashtable;

/**
 * 扫码View
 */
@SuppressLint("HandlerLeak")
public class BarcodeScanView extends SurfaceView implements SurfaceHolder.Callback, CameraManager.FrameRequestListener,
        CameraManager.ScanStateListener, CameraManager.PreviewListener, CameraManager.ScanErrorListener {

    /**
     * 解码Handler,开启子线程解码
     */
    public DecodeHandler decodeHandler;


    /**
     * Supplied through setScanCursorView. In portrait the decode loop casts it to
     * DefaultScanCursorView and reads its frame rect. startCamera and setDecoderType skip it when
     * it is null.
     */
    public CursorController scanCursorView;
    /**
     * Taken from CameraManager.getInstance() while the view is constructed. startDecodeThread,
     * startCamera and the decode loop all work through this shared instance.
     */
    public CameraManager cameraManager;

    private PreparedListener preparedListener = null;
    private CompleteListener completeListener = null;
    private DecodeResultListener decodeResultListener = null;
    private ErrorListener errorListener = null;
    /**
     * surfaceCreated starts the decode thread by itself only when this flag and visible are true
     * and permissionStatus has been set.
     */
    private boolean autoPrepare = true;
    public boolean visible;

    /**
     * -1 is the unset value. While it stays -1, surfaceCreated only logs and waits for the caller
     * to start decoding.
     */
    private int permissionStatus = -1;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the view. Decode
     * results and camera events posted here reach the listeners and background changes on that
     * thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SCAN_PREPARED:
                    LogUtils.debug("BarcodeScanView", "UIhandler:MSG_SCAN_PREPARED");
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                    break;
                case MSG_BARCODE_RESULT:
                    LogUtils.debug("BarcodeScanView", "UIhandler:MSG_BARCODE_RESULT");
                    if (decodeResultListener != null) {
                        decodeResultListener.onDecodeResult((Result) message.obj);
                    }
                    break;
                case MSG_SCAN_BEGINNED:
                    LogUtils.debug("BarcodeScanView", "UIhandler:MSG_SCAN_BEGINNED");
                    // Sending the first frame request here starts the request and decode cycle.
                    // Clearing the background to transparent uncovers the preview that
                    // surfaceCreated had hidden behind black.
                    if (decodeHandler != null) {
                        decodeHandler.requestFrame();
                    }
                    setBackgroundColor(Color.TRANSPARENT);
                    break;
                case MSG_SCAN_COMPLETE:
                    // 完成监听没有回调方法
                    break;
                case MSG_ERROR:
                    // Black covers the preview again after a failure. The error code travels in
                    // arg1, as posted by onError.
                    setBackgroundColor(Color.BLACK);
                    if (errorListener != null) {
                        errorListener.onError(message.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * decodeSource and decodeWithHints share this reader. Each call sets its own hints and resets
     * the reader in finally, so one call's hints do not carry into the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Confirmation state for EAN-8, EAN-13 and UPC-E reads, touched only by DecodeHandler. A
     * scanCount of 1 means lastResult holds a text that is waiting for a matching second read.
     */
    private int scanCount = 0;// 两次结果对比
    private String lastResult = ""; // 上一次扫描结果

    private void resetState() {
        scanCount = 0;
        lastResult = "";
    }

    public BarcodeScanView(Context context) {
        this(context, null);
        initHolder();
    }

    public BarcodeScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initHolder();
    }

    public BarcodeScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder();
    }

    /**
     * Registers this view for surface lifecycle callbacks, so surfaceCreated and surfaceDestroyed
     * keep surfaceValid current and can trigger an automatic start.
     */
    private void initHolder() {
        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
        cameraManager = CameraManager.getInstance();
    }

    public interface PreparedListener {
        void onPrepared();
    }

    public interface CompleteListener {
    }

    public interface DecodeResultListener {
        void onDecodeResult(Result result);
    }

    public interface ErrorListener {
        void onError(int errCode);
    }

    /**
     * The UI handler uses codes 1 to 5 and DecodeHandler uses 7 and 8.
     */
    private static final int MSG_BARCODE_RESULT = 5;
    private static final int MSG_ERROR = 4;
    private static final int MSG_SCAN_COMPLETE = 3;
    private static final int MSG_SCAN_BEGINNED = 2;
    private static final int MSG_SCAN_PREPARED = 1;

    /**
     * Runs on the decode thread's looper. MSG_DECODE_IMAGE is expected to carry the frame width in
     * arg1, the height in arg2 and the bytes in obj. Every decode ends either by delivering a
     * result or by requesting the next frame.
     */
    public final class DecodeHandler extends Handler {
        static final int MSG_DECODE_IMAGE = 8;
        static final int MSG_REQUEST_FRAME = 7;

        DecodeHandler(Looper looper) {
            super(looper);
        }

        final void requestFrame() {
            obtainMessage(MSG_REQUEST_FRAME).sendToTarget();
        }

        public final void handleMessage(Message message) {
            switch (message.what) {
                case MSG_REQUEST_FRAME:
                    LogUtils.debug("BarcodeScanView", "DecodeHandler:MSG_REQUEST_FRAME");
                    // Passing this handler tells the preview callback where to send the requested
                    // frame.
                    cameraManager.previewCallback.requestFrame(this);
                    return;
                case MSG_DECODE_IMAGE:
                    LogUtils.debug("BarcodeScanView", "DecodeHandler:MSG_DECODE_IMAGE");

                    int width = message.arg1;
                    int height = message.arg2;

                    byte[] data = (byte[]) message.obj;
                    byte[] rotatedData = data;
                    int rotatedWidth = width;
                    int rotatedHeight = height;

                    // In portrait the camera frame lies sideways to the screen, so only the scan
                    // window is copied out and turned a quarter turn. In landscape the whole frame
                    // is decoded as it came.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        long currentTimeMillis = System.currentTimeMillis();
                        Rect scaledRect = ((DefaultScanCursorView) scanCursorView).getFrameRect();

                        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);
                        int deviceWidth = point.x;
                        int deviceHeight = point.y;

                        // Screen x is scaled into the frame's height and screen y into its width.
                        // The mapping treats the cursor view's coordinates as display coordinates.
                        // Example: a 1920x1080 frame on a 1080x2160 display with window
                        // (216,540,864,1188) gives rect (216,480,864,1056), so the rotated window
                        // is 648x576.
                        Rect rect = new Rect(scaledRect.left * height / deviceWidth, scaledRect.top * width / deviceHeight,
                                scaledRect.right * height / deviceWidth, scaledRect.bottom * width / deviceHeight);

                        rotatedWidth = rect.width();
                        rotatedHeight = rect.height();
                        rotatedData = new byte[rotatedHeight * rotatedWidth];

                        // data[x * width + y] reads row x, column y of a frame whose rows are
                        // width bytes long. The byte is written to row y - top with its column
                        // mirrored, so a rect.width() by rect.height() buffer is filled with no
                        // gaps.
                        for (int x = rect.left; x < rect.right; x++) {
                            for (int y = rect.top; y < rect.bottom; y++) {
                                rotatedData[(y - rect.top) * rotatedWidth + rotatedWidth - (x - rect.left) - 1] = data[x * width + y];
                            }
                        }
                        LogUtils.info("BarcodeScanView", "rotate data cost->" + (System.currentTimeMillis() - currentTimeMillis) + " millis");
                    }

                    // The buffer already holds only the window, so the source covers all of it
                    // from offset 0,0.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                            rotatedData, rotatedWidth, rotatedHeight, 0, 0, rotatedWidth, rotatedHeight, false);

                    // A null result leaves scanCount and lastResult as they were, so a pending
                    // retail read survives frames that contain no code.
                    boolean deliver = false;
                    Result result = decodeSource(source);
                    LogUtils.debug("BarcodeScanView", "data->" + data.toString() + ";ret->" + result);
                    if (result != null) {
                        BarcodeFormat format = result.getBarcodeFormat();
                        deliver = true;
                        // Retail barcodes are delivered only when two successful reads in a row
                        // give equal text. For example, a first read "123" is held back. A second
                        // "123" is delivered, while a second "124" is dropped and the pending
                        // state is cleared.
                        if (format == BarcodeFormat.EAN_8
                                || format == BarcodeFormat.EAN_13
                                || format == BarcodeFormat.UPC_E) {

                            if (scanCount == 0) {
                                lastResult = result.getText();
                                scanCount++;
                                deliver = false;
                            } else if (scanCount == 1) {
                                deliver = result.getText().equals(lastResult);
                                resetState();
                            } else {
                                resetState();
                                deliver = true;
                            }

                        } else {
                            // Any other format is delivered on its first read and clears any
                            // pending retail read.
                            resetState();
                        }
                    }

                    // After a delivery, queued frames are discarded and no new frame is requested.
                    // Decoding stays stopped until requestFrame is called again.
                    if (deliver) {
                        LogUtils.debug("BarcodeScanView", "result format->" + result.getBarcodeFormat().toString());
                        uiHandler.obtainMessage(MSG_BARCODE_RESULT, result).sendToTarget();
                        removeMessages(MSG_DECODE_IMAGE);
                    } else {
                        requestFrame();
                    }
                    return;
            }
        }
    }

    /**
     * Used for still images and, unlike decodeSource, sets TRY_HARDER. The slower mode is kept off
     * the live preview path. Any NotFoundException thrown by the reader yields null.
     */
    private Result decodeWithHints(LuminanceSource source) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();

            //设置二维码识别的字符格式
            hints.put(DecodeHintType.CHARACTER_SET, "gbk");
            //尽可能精细的解码，但是相当耗时
            hints.put(DecodeHintType.TRY_HARDER, true);

            reader.setHints(hints);
            return reader.decodeWithState(bitmap);
        } catch (NotFoundException nfe) {
            return null;
        } finally {
            // Resetting in finally clears the reader's state on success, on NotFoundException and
            // on any other exception.
            reader.reset();
        }
    }

    /**
     * Returns null for a null bitmap or when no code is found. Decoding uses the slower TRY_HARDER
     * mode.
     */
    public final Result decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        //如果bitmap太大，会OOM，这里要及时的将RAM释放出来
        int[] bitmapData = new int[bitmapWidth * bitmapHeight];
        bitmap.getPixels(bitmapData, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        // The caller's bitmap is recycled here and must not be used after this call.
        bitmap.recycle();
        RGBLuminanceSource inputSource = new RGBLuminanceSource(bitmapWidth, bitmapHeight, bitmapData);
        return decodeWithHints(inputSource);
    }

    /**
     * Decodes one preview frame with only the character-set hint. Any NotFoundException thrown by the reader
     * yields null, which makes the loop request another frame.
     */
    final Result decodeSource(LuminanceSource source) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            //设置二维码识别的字符格式
            hints.put(DecodeHintType.CHARACTER_SET, "gbk");

            reader.setHints(hints);
            return reader.decodeWithState(bitmap);
        } catch (NotFoundException nfe) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Restarts the decode loop after a result has been delivered. Does nothing before
     * startDecodeThread has created the handler.
     */
    public final void requestFrame() {
        if (decodeHandler != null) {
            decodeHandler.requestFrame();
        }
    }

    @Override
    public final void onError(int errCode) {
        // Carries the error code in arg1 to the UI thread, where the background turns black and
        // errorListener is told.
        uiHandler.obtainMessage(MSG_ERROR, errCode, 0).sendToTarget();
    }

    /**
     * Camera preparation is started before decodeHandler exists; MSG_SCAN_BEGINNED tolerates a
     * null handler. Each call ends the previous thread and creates a new one. Display-urgent
     * priority keeps decode latency low.
     */
    public final void startDecodeThread() {
        cameraManager.prepareAsync(this);
        if (decodeHandler != null) {
            // Quitting the old looper ends the previous decode thread and drops any messages still
            // queued on it.
            decodeHandler.getLooper().quit();
        }
        HandlerThread decodeThread = new HandlerThread("decodeThread",
                Process.THREAD_PRIORITY_URGENT_DISPLAY);
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper());
    }

    public final void startCamera() {
        // This view is registered as the camera callback before the preview starts, so that the
        // camera's scan events can reach it. The cursor's scan line animation then starts or
        // resumes.
        cameraManager.callback = this;
        cameraManager.startPreview();
        if (scanCursorView != null) {
            scanCursorView.startPreview();
        }
    }

    @Override
    public final void onScanPrepared() {
        uiHandler.sendEmptyMessage(MSG_SCAN_PREPARED);
    }

    @Override
    public final void onScanComplete() {
        uiHandler.sendEmptyMessage(MSG_SCAN_COMPLETE);
    }

    @Override
    public final void onScanBegin() {
        uiHandler.sendEmptyMessage(MSG_SCAN_BEGINNED);
    }

    public int getPermissionStatus() {
        return this.permissionStatus;
    }

    public CursorController getScanCursorView() {
        return scanCursorView;
    }

    public void setAutoPrepareMode(boolean autoStart) {
        this.autoPrepare = autoStart;
    }

    /**
     * 设置解码模式（条形码or二维码）
     *
     * @param mode 2 为二维码，其他为条形码
     */
    public void setDecoderType(int mode) {
        // Mode 2 selects the square cursor and any other value selects the rectangle. For example,
        // setDecoderType(1) animates the frame to the rectangle.
        if (scanCursorView != null) {
            scanCursorView.setCursorMode(mode == 2 ? CursorController.CursorMode.SQUARE :
                    CursorController.CursorMode.RECTANGULAR);
        }
        if (decodeHandler != null) {
            decodeHandler.obtainMessage(6, mode).sendToTarget();
        }
    }

    public void setOnCompleteListener(CompleteListener l) {
        this.completeListener = l;
    }

    public void setOnDecodeResultListener(DecodeResultListener l) {
        this.decodeResultListener = l;
    }

    public void setOnErrorListener(ErrorListener l) {
        this.errorListener = l;
    }

    public void setOnPreparedListener(PreparedListener l) {
        this.preparedListener = l;
    }

    public void setPermissionStatus(int permissionStatus) {
        this.permissionStatus = permissionStatus;
    }

    public void setScanCursorView(CursorController cursorView) {
        this.scanCursorView = cursorView;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.debug("BarcodeScanView", "surfaceChanged  width:"+ width +" height:"+ height);
    }

    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    public boolean surfaceValid = false;

    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.info(LogUtils.DEFAULT_TAG, "surfaceCreated");
        // The surface stays black until MSG_SCAN_BEGINNED clears it. If any of the three
        // conditions fails, the caller has to call startDecodeThread itself.
        setBackgroundColor(Color.BLACK);
        surfaceValid = true;
        if (autoPrepare && visible && permissionStatus != -1) {
            LogUtils.info(LogUtils.DEFAULT_TAG, "prepareAsync from surfaceCreated");
            startDecodeThread();
        } else {
            LogUtils.info(LogUtils.DEFAULT_TAG, "wait user operation after android 6.0");
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceValid = false;
    }
}
