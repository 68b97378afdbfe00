/*
 * Drives the report dialog under Robolectric against a MockWebServer that the client reaches
 * through the safescanner.server system property. Each test shows the dialog on a bare Activity
 * and reads its reason radio buttons back in order. One test submits a chosen reason with extra
 * text and checks both posts the submit sends. The other checks that reasons saved in local data
 * replace the default list.
 */
package com.qihoo360.safescanner.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.utils.LocalDataUtils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InformHelperTest {

    /**
     * Each test instance gets its own server, which setUp starts and tearDown shuts down, so
     * queued responses don't carry from one test to the next.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("safescanner.server", server.url("/").toString().replaceAll("/$", ""));
        // buttons is static, so it is cleared here, or a value set by an earlier test in the same
        // JVM would carry over.
        InformHelper.buttons = null;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("safescanner.server");
        server.shutdown();
    }

    private static Dialog show(Activity activity) {
        InformHelper.show(activity);
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> reasons(Dialog dialog) {
        RadioGroup group = dialog.findViewById(R.id.inform_reasons);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void submitToastsAndPostsTheReportAndTheStatistics() throws Exception {
        // One answer for each of the two posts the submit sends.
        server.enqueue(new MockResponse().setBody("{\"errno\":0,\"data\":{}}"));
        server.enqueue(new MockResponse().setBody("{\"errno\":0,\"data\":{}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InformHelper.setReportTarget("https://example.com/bad", "code-1");

        Dialog dialog = show(activity);
        // The default reasons come from one comma-separated string resource, and the dialog must
        // show them in that same order.
        List<String> defaults = Arrays.asList(activity.getString(R.string.default_inform_select_str).split(","));
        assertEquals(defaults, reasons(dialog));
        ((RadioGroup) dialog.findViewById(R.id.inform_reasons)).getChildAt(1).performClick();
        ((EditText) dialog.findViewById(R.id.inform_content)).setText("more words");
        dialog.findViewById(R.id.inform_submit).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
        Map<String, JSONObject> posts = new HashMap<>();
        // The two posts may arrive in either order, so each is keyed by its method name rather
        // than by position. takeRequest gives up after 10 seconds.
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
            assertTrue(body, body.startsWith("params="));
            // Pulls the method out of the path, so that method=Qrcode.report gives Qrcode.report.
            Matcher method = Pattern.compile("method=(\\w+\\.[a-z]+)").matcher(request.getPath());
            assertTrue(request.getPath(), method.find());
            // After URL decoding the body reads params=<json>, so the JSON is whatever follows
            // that prefix.
            posts.put(method.group(1), new JSONObject(body.substring("params=".length())));
        }
        JSONObject report = posts.get("Qrcode.report");
        JSONObject stat = posts.get("Dd.index");
        assertEquals("https://example.com/bad", report.getString("url"));
        // The second radio button was clicked, so the tag sent must be the second default reason.
        assertEquals(defaults.get(1), report.getString("tag"));
        assertEquals("more words", report.getString("content"));
        assertEquals("report", stat.getString("type"));
        assertEquals("code-1", stat.getString("url_code"));
    }

    @Test
    public void storedReasonsReplaceTheDefaultOnes() {
        // This is stored before the activity is built, so the dialog finds these reasons in place
        // of the defaults and keeps their order.
        LocalDataUtils.putString("inform_btns_local_data_key", "spam,other");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(Arrays.asList("spam", "other"), reasons(show(activity)));
    }
}
