/*
 * Robolectric tests of the camera path: MainActivity records the host package and opens
 * ScanActivity, the shadow camera hands built frames to BarcodeScanView, decoding runs on the
 * view's own looper that the tests idle by hand, and a result broadcast carries encrypted text and
 * type to the host. setUp clears the CameraManager singleton's camera so a camera from an earlier
 * test is never seen. The helpers build on one another: openScan waits for the preview, frame
 * draws a code inside or outside the crop, feed delivers it and runs both loopers, and result
 * finds the broadcast.
 */
package com.qihoo360.safescanner.barcode;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.animation.Transformation;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qihoo.barcodescan.BarcodeCrypto;
import com.qihoo.barcodescan.MainActivity;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.utils.LocalDataUtils;
import com.qihoo360.safescanner.views.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Camera scan: MainActivity opens the scan screen, preview frames are decoded, the result is broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {
    private Application app;
    private ActivityController<ScanActivity> scan;
    private BarcodeScanView scanView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The camera field is shared static state across tests, so it is cleared before each.
        CameraManager.getInstance().camera = null;
    }

    @Test
    public void mainActivityStoresPkgOpensScanScreenAndFinishesAfterDelay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pkg", "com.example.host")).setup().get();
        // The pkg extra is stored in local data under "barcode_setting_pkg".
        assertEquals("com.example.host", LocalDataUtils.getString("barcode_setting_pkg"));
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // setup() itself moves the clock on by a few frames.
        ShadowLooper.idleMainLooper(1400, MILLISECONDS);
        // Not finished at 1400 ms but finished 100 ms later, so the delayed finish falls within
        // that window.
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertTrue(main.isFinishing());
    }

    @Test
    public void qrFrameIsBroadcastEncryptedOnFirstRead() throws Exception {
        MainActivity main = openScan();
        feed(frame(new QRCodeWriter().encode("https://example.com/q", BarcodeFormat.QR_CODE, 160, 160), true));
        Intent result = result();
        // The result broadcast is addressed to the stored host package.
        assertEquals("com.example.host", result.getPackage());
        assertEquals("https://example.com/q", BarcodeCrypto.decrypt(result.getStringExtra("ret")));
        assertEquals("2", BarcodeCrypto.decrypt(result.getStringExtra("type")));
        // A QR code is delivered on its first read, and both screens finish.
        assertTrue(scan.get().isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedPermissionToastsClosesAndExitCallbackFinishesMain() {
        // No pkg extra and no camera grant, so the scan screen must ask for the permission.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PermissionsRequest request = shadowOf(scan.get()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // The denial is delivered by hand, as the shadow does not answer permission requests.
        scan.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("没有相机权限，无法扫码", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.get().isFinishing());
        // The last SDK screen goes: the exit callback finishes MainActivity 100 ms later.
        scan.pause().stop().destroy();
        // The 99 ms and 1 ms steps pin the delay at exactly 100 ms.
        ShadowLooper.idleMainLooper(99, MILLISECONDS);
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(main.isFinishing());
        // The camera was never opened and no result was broadcast.
        assertNull(CameraManager.getInstance().camera);
        assertNull(result());
    }

    @Test
    public void codeOutsidePortraitCropIsNotReadAndEanNeedsTwoEqualReads() throws Exception {
        openScan();
        // A QR code drawn beside the crop is not read; the null check after the EAN feeds covers
        // it too.
        feed(frame(new QRCodeWriter().encode("https://example.com/q", BarcodeFormat.QR_CODE, 160, 160), false));
        byte[] a = frame(new EAN13Writer().encode("5901234123457", BarcodeFormat.EAN_13, 230, 60), true);
        byte[] b = frame(new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 230, 60), true);
        // A is held; B differs from A and is dropped; then B is a first read again, held, and delivered on
        // the next equal read.
        feed(a);
        feed(b);
        feed(b);
        // After A, B and B there is still no result, since B has only been held once.
        assertNull(result());
        feed(b);
        assertEquals("4006381333931", BarcodeCrypto.decrypt(result().getStringExtra("ret")));
        // EAN-13 results carry type "1", where QR results carry "2".
        assertEquals("1", BarcodeCrypto.decrypt(result().getStringExtra("type")));
    }

    @Test
    public void closingWhileCameraOpensReleasesItAndEndsDecodeThread() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // create() alone runs onCreate, so with the grant the decode thread starts and the camera
        // opens in the background.
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).create();
        // The thread is taken before destroy, while the handler still exists.
        Thread decodeThread = ((BarcodeScanView) scan.get().findViewById(R.id.scan_view)).decodeHandler.getLooper().getThread();
        for (int i = 0; i < 300 && camera() == null; i++) {
            Thread.sleep(10);
        }
        // The screen goes before the main thread hears that the camera is open.
        scan.destroy();
        // Idling now runs the late onPrepared, which sees the screen destroyed and releases the
        // camera.
        ShadowLooper.idleMainLooper();
        assertNull(camera());
        // onDestroy quit the decode looper, so the thread ends within the join timeout.
        decodeThread.join(1000);
        assertFalse(decodeThread.isAlive());
    }

    @Test
    public void restartedDecodeThreadEndsTheOldOne() throws Exception {
        BarcodeScanView view = new BarcodeScanView(app);
        view.startDecodeThread();
        Thread first = view.decodeHandler.getLooper().getThread();
        // A second start must quit the first looper, or its thread would keep running.
        view.startDecodeThread();
        first.join(1000);
        assertFalse(first.isAlive());
        // No activity will quit the second looper, so the test does it.
        view.decodeHandler.getLooper().quit();
    }

    @Test
    public void barcodeModeFrameKeepsTheSquaresCentre() {
        DefaultScanCursorView cursor = Robolectric.buildActivity(ScanActivity.class).setup().get()
                .findViewById(R.id.scan_cursor_view);
        int squareCentre = cursor.getFrameRect().centerY();
        // Switching to the rectangular barcode mode animates the frame; sampling the animation at
        // 0 and 200 ms moves it there.
        cursor.setCursorMode(CursorController.CursorMode.RECTANGULAR);
        cursor.getAnimation().getTransformation(0, new Transformation());
        cursor.getAnimation().getTransformation(200, new Transformation());
        assertTrue(cursor.getFrameRect().height() < cursor.getFrameRect().width());
        // The barcode frame is wider than tall and keeps its vertical centre within 1 px of the
        // square's.
        assertEquals(squareCentre, cursor.getFrameRect().centerY(), 1);
    }

    /** Starts MainActivity with the camera allowed, opens its scan screen and waits for the decode loop's first frame request. */
    private MainActivity openScan() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("pkg", "com.example.host")).setup().get();
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        scanView = scan.get().findViewById(R.id.scan_view);
        // Polls up to 500 times, 10 ms apart, until the camera exists and its preview runs.
        for (int i = 0; i < 500 && (camera() == null || !shadowOf(camera()).isPreviewing()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        // The final idles run the main looper and then the decode looper.
        shadowOf(scanView.decodeHandler.getLooper()).idle();
        return main;
    }

    private void feed(byte[] frame) {
        // The frame goes to the preview callback, the decode looper decodes it, and the main
        // looper runs whatever the decode posts back.
        shadowOf(camera()).invokePreviewCallback(frame);
        shadowOf(scanView.decodeHandler.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    private static Camera camera() {
        return CameraManager.getInstance().camera;
    }

    /**
     * A white preview frame (luminance first) with m drawn so that the portrait crop and rotation show it
     * upright: centred in the cursor frame's crop, or beside the crop when inCrop is false.
     */
    private byte[] frame(BitMatrix m, boolean inCrop) {
        // The frame is laid out in the camera's preview size, independent of the screen size.
        Camera.Size size = camera().getParameters().getPreviewSize();
        int w = size.width;
        Rect box = ((DefaultScanCursorView) scanView.scanCursorView).getFrameRect();
        Point screen = new Point();
        scan.get().getWindowManager().getDefaultDisplay().getSize(screen);
        // Screen x maps to frame rows, screen y to frame columns.
        int row = box.centerX() * size.height / screen.x;
        // Outside the crop, the code's centre sits half its height plus 10 past the crop's bottom
        // edge column, so its nearest column is 10 past the edge.
        int col = inCrop ? box.centerY() * w / screen.y : box.bottom * w / screen.y + m.getHeight() / 2 + 10;
        // w * h luminance bytes followed by half as many again for colour, as in a YUV 4:2:0
        // preview frame; 640 by 480 gives 460800 bytes.
        byte[] f = new byte[w * size.height * 3 / 2];
        // 255 is white luminance, so only the drawn modules are dark.
        Arrays.fill(f, (byte) 255);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                if (m.get(x, y)) {
                    // Matrix x runs down the frame rows from row + width/2, and matrix y across
                    // the columns from col - height/2, so the code is centred on (row, col) and
                    // turned to match the portrait rotation.
                    f[(row + m.getWidth() / 2 - x) * w + col - m.getHeight() / 2 + y] = 0;
                }
            }
        }
        return f;
    }

    /**
     * Returns the first result broadcast, or null; other broadcasts are skipped by their action.
     */
    private Intent result() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.qihoo.barcodescan.result".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
