/*
 * Robolectric tests that reach the barcode API only through a ReMessenger client proxy, so each
 * call crosses the messenger channel that the application registers as a global binder when it
 * starts. They check that start registered that binder and set the SDK context, that generate
 * writes a PNG of the requested size and colour that decodes back to the text, and that scan
 * returns the text or an empty string. They also check that setInterceptor leaves the manager
 * holding a proxy rather than the host's object.
 */
package com.qihoo.barcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.qihoo.browser.barcode.BarcodeApi;
import com.qihoo.browser.barcode.BarcodeInterceptor;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.safescanner.BarcodeManager;
import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.utils.ImageUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/** The host's calls on the plug-in's BarcodeApi, through the ReMessenger client proxy. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeApiTest {

    /**
     * The name the channel is registered under and looked up by in the global binder registry.
     */
    private static final String BINDER = "plugin:com.qihoo.barcodescan:Messenger";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance per test, so each test gets its own client proxy.
     */
    private final BarcodeApi api = new ReMessenger().asClient("com.qihoo.barcodescan").of(BarcodeApi.class);

    @After
    public void tearDown() {
        // Binders outlive the application; drop it so each test sees only its own start's binder.
        RePlugin.unregisterGlobalBinder(BINDER);
    }

    @Test
    public void startRegistersMessengerChannelAndInitsSdk() {
        // The SDK context singleton must wrap the very Robolectric application object.
        assertSame(RuntimeEnvironment.getApplication(), SafeQRContext.getInstance().getBaseContext());
        // A non-null local interface means the registered binder is an in-process Channel stub,
        // not just any binder.
        assertNotNull(RePlugin.getGlobalBinder(BINDER).queryLocalInterface("com.qihoo.messenger.Channel"));
    }

    @Test
    public void generateWritesPngThatDecodesBack() throws Exception {
        String content = "https://example.com/?q=\u4e8c\u7ef4\u7801";
        File file = new File(tmp.getRoot(), "code.png");
        Map<String, Object> params = new HashMap<>();
        // Width and height are taken from the params, so the bitmap is 300 by 240 rather than
        // square.
        params.put("width", 300);
        params.put("height", 240);
        // Opaque blue in ARGB; the pixel scan below finds this exact value, which shows the
        // foreground colour was applied.
        params.put("foreground", 0xff0000ff);

        assertTrue(api.generate(content, file.getPath(), params));
        // The first four bytes of every PNG file are 0x89 followed by "PNG".
        byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 4);
        assertTrue(Arrays.equals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(300, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        int[] px = new int[300 * 240];
        bitmap.getPixels(px, 0, 300, 0, 0, 300, 240);
        assertTrue(IntStream.of(px).anyMatch(p -> p == 0xff0000ff));
        // No charset was given, so UTF-8 must carry the non-Latin text.
        assertEquals(content, new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 240, px)))).getText());

        // Empty content with null params must fail without creating the file.
        File empty = new File(tmp.getRoot(), "empty.png");
        assertFalse(api.generate("", empty.getPath(), null));
        assertFalse(empty.exists());
    }

    @Test
    public void scanReturnsTextOrEmpty() throws Exception {
        // A 200 by 200 QR code of known text, drawn black on white by writePng.
        File code = writePng("code.png", new MultiFormatWriter().encode("scan me 42", BarcodeFormat.QR_CODE, 200, 200));
        File blank = writePng("blank.png", null);

        assertEquals("scan me 42", api.scan(code.getPath(), null));
        // A blank white image yields an empty string, not null or an exception.
        assertEquals("", api.scan(blank.getPath(), null));
        // A missing file also yields an empty string, and an empty raw HashMap is accepted like
        // null params.
        assertEquals("", api.scan(new File(tmp.getRoot(), "missing.png").getPath(), new HashMap()));
    }

    @Test
    public void setInterceptorHandsManagerAMessengerProxy() throws Exception {
        // The interceptor field is private on the manager singleton, so reflection clears it to
        // keep an earlier test's value out of the check.
        Field field = BarcodeManager.class.getDeclaredField("interceptor");
        field.setAccessible(true);
        field.set(BarcodeManager.getInstance(), null);
        BarcodeInterceptor host = new BarcodeInterceptor() { };

        api.setInterceptor(host);

        Object held = field.get(BarcodeManager.getInstance());
        assertTrue(held instanceof BarcodeInterceptor);
        // The manager holds a dynamic proxy instead of the host's object, because the interceptor
        // reaches it across the messenger channel as a remote callback.
        assertTrue(Proxy.isProxyClass(held.getClass()));
        assertNotSame(host, held);
    }

    /**
     * Saves a 200 by 200 white bitmap, with black where the matrix is set, into the temporary
     * folder; a null matrix gives a blank image.
     */
    private File writePng(String name, BitMatrix matrix) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The null test sits in the loop condition, so a null matrix skips all drawing.
        for (int x = 0; matrix != null && x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        ImageUtils.saveBitmap(bitmap, tmp.getRoot().getPath(), name);
        return new File(tmp.getRoot(), name);
    }
}
