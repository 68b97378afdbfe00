/*
 * Robolectric tests of BarcodeCheckService's two actions against a MockWebServer whose address
 * reaches the service through the safescanner.server system property. Action 0 decodes a picture
 * file and broadcasts its text and type encrypted with BarcodeCrypto. Action 1 posts that url and
 * type to the server and acts on the JSON answer: it opens DetailActivity, copies text, starts
 * SMS, Wi-Fi or contact screens, broadcasts a result for the host or shows a toast. The helpers
 * chain these steps, with decode producing the broadcast that check feeds back as action 1.
 */
package com.qihoo.barcodescan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.utils.ImageUtils;
import com.qihoo360.safescanner.views.DetailActivity;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCheckServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("safescanner.server", server.url("/").toString().replaceAll("/$", ""));
        // The static last result persists between tests, and lastDecoded sets it directly, so it
        // is cleared first.
        BarcodeCheckService.barcodeResult = null;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("safescanner.server");
        server.shutdown();
    }

    /**
     * Polls up to 1000 times, 10 ms apart, running queued main-looper work each time so that
     * results posted from background threads get handled; it fails by assertion if the condition
     * never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private BarcodeCheckService start(Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1,
        // returning the live instance.
        return Robolectric.buildService(BarcodeCheckService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * The shadow application records every broadcast sent during the test, in order.
     */
    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    /**
     * Writes a 200 by 200 opaque black-and-white PNG of the QR code to a new temporary file.
     */
    private File qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("code", ".png");
        ImageUtils.saveBitmap(bitmap, file.getParent(), file.getName());
        return file;
    }

    /** Decodes the picture of a QR code with action 0 and returns the broadcast. */
    private Intent decode(String text, String tag) throws Exception {
        start(new Intent().putExtra("barcode_action", 0).putExtra("barcode_path", qrPicture(text).getPath())
                .putExtra("barcode_tag", tag));
        // Action 0 decodes in the background, so the test waits for the broadcast and takes the
        // first one.
        waitFor(() -> !broadcasts().isEmpty());
        return broadcasts().get(0);
    }

    /** Runs action 1 on the code's encrypted url and type and waits until the service has handled the answer. */
    private void check(Intent code, String answer) throws Exception {
        // The answer is queued before the service starts, so its request receives it.
        server.enqueue(new MockResponse().setBody(answer));
        BarcodeCheckService service = start(new Intent(code).putExtra("barcode_action", 1));
        // stopSelf marks the end of handling the answer, so whatever the answer triggered has
        // already happened.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Stands for a QR code decoded last. */
    private static Intent lastDecoded(String text) {
        // Skips decoding: it sets the service's last result and builds the encrypted extras that
        // action 1 reads, with type "2" as a QR broadcast carries.
        BarcodeCheckService.barcodeResult = new Result(text, null, null, BarcodeFormat.QR_CODE);
        return new Intent().putExtra("barcode_url", BarcodeCrypto.encrypt(text.getBytes()))
                .putExtra("barcode_type", BarcodeCrypto.encrypt("2".getBytes()));
    }

    @Test
    public void pictureIsDecodedAndBroadcast() throws Exception {
        // Without a tag, action 0 stops the service at once; the later count of exactly one
        // broadcast shows it sent none.
        BarcodeCheckService untagged = start(new Intent().putExtra("barcode_action", 0)
                .putExtra("barcode_path", qrPicture("https://www.example.com/pic").getPath()));
        assertTrue(shadowOf(untagged).isStoppedBySelf());

        Intent sent = decode("https://www.example.com/pic", "t1");
        assertEquals(1, broadcasts().size());
        assertEquals("com.qihoo.barcodescan.check", sent.getAction());
        assertEquals("t1", sent.getStringExtra("tag"));
        assertEquals("https://www.example.com/pic", BarcodeCrypto.decrypt(sent.getStringExtra("barcode_url")));
        assertEquals("2", BarcodeCrypto.decrypt(sent.getStringExtra("barcode_type")));
    }

    @Test
    public void checkAnswerOpensDetail() throws Exception {
        // Action 1 without any url extra also stops the service at once.
        assertTrue(shadowOf(start(new Intent().putExtra("barcode_action", 1))).isStoppedBySelf());
        // page_show "1" with a label makes the service open DetailActivity.
        check(decode("https://www.example.com/a", "t2"), "{\"errno\":0,\"data\":{\"page_show\":\"1\",\"label\":\"Shop\"}}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail intent carries only a model id, so the result is read back from the shared
        // models map.
        ScanResult result = ScanResult.models.get(started.getIntExtra("model_id", 0));
        assertEquals("Shop", result.getLabel());
        // The posted form body carries the decrypted type as codetype=2.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("codetype=2"));
    }

    @Test
    public void directActionsOfTheAnswer() throws Exception {
        // page_show "2" answers route on actionInfo instead of opening the detail screen.
        String pageShow = "{\"errno\":0,\"data\":{\"page_show\":\"2\",\"actionInfo\":";
        check(lastDecoded("copy me"), pageShow + "{\"action\":\"action_copy\"}}}");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The started intent's data keeps only the number, as "smsto:10086"; the ":hi" message
        // part is not in the URI.
        check(lastDecoded("smsto:10086:hi"), pageShow + "{\"action\":\"action_send_sms\"}}}");
        assertEquals("smsto:10086", shadowOf(app).getNextStartedActivity().getDataString());

        // A Wi-Fi code both opens Wi-Fi settings and asks WifiManager to enable a network, with
        // the pair's boolean set.
        check(lastDecoded("WIFI:S:home;T:WPA;P:secret;;"), pageShow + "{\"action\":\"action_conn_wifi\"}}}");
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(shadowOf(app.getSystemService(WifiManager.class)).getLastEnabledNetwork().second);

        // The MECARD TEL value goes into the "phone" extra, and for a vCard TYPE=HOME becomes
        // Phone.TYPE_HOME in "phone_type".
        check(lastDecoded("MECARD:N:Doe,John;TEL:123;;"), pageShow + "{\"action\":\"action_add_contact\"}}}");
        assertEquals("123", shadowOf(app).getNextStartedActivity().getStringExtra("phone"));
        check(lastDecoded("BEGIN:VCARD\nTEL;TYPE=HOME:456\nEND:VCARD"), pageShow + "{\"action\":\"action_add_contact\"}}}");
        assertEquals(Phone.TYPE_HOME, shadowOf(app).getNextStartedActivity().getIntExtra("phone_type", -1));

        // appIntercept hands the text back to the host as a result broadcast, whose type is "1"
        // even though the code was a QR code.
        check(lastDecoded("https://www.example.com/b"), pageShow + "{\"appIntercept\":true}}}");
        Intent result = broadcasts().get(0);
        assertEquals("com.qihoo.barcodescan.result", result.getAction());
        assertEquals("https://www.example.com/b", BarcodeCrypto.decrypt(result.getStringExtra("ret")));
        assertEquals("1", BarcodeCrypto.decrypt(result.getStringExtra("type")));

        // An unknown action ends in a toast ending with the decoded text.
        check(lastDecoded("plain"), pageShow + "{\"action\":\"other\"}}}");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("plain"));

        // A non-zero errno shows the server's errmsg and starts no screen.
        check(lastDecoded("plain"), "{\"errno\":5,\"errmsg\":\"busy\"}");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("busy"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cryptoRoundTrip() {
        // The 300 extra characters give a long input for the round trip; text that is not a cipher
        // decrypts to an empty string rather than throwing.
        String text = "https://www.example.com/" + "x".repeat(300);
        assertEquals(text, BarcodeCrypto.decrypt(BarcodeCrypto.encrypt(text.getBytes())));
        assertEquals("", BarcodeCrypto.decrypt("not-a-cipher"));
    }
}
