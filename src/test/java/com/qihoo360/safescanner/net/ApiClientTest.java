/*
 * Gives ApiClient.queryUrl five canned answers and then a stopped server, and checks what reaches
 * the callback each time. The callback's code, message and data are joined with single spaces.
 */
package com.qihoo360.safescanner.net;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("safescanner.server");
        server.shutdown();
    }

    private static String query() throws InterruptedException {
        LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        ApiClient.queryUrl("https://www.example.com/", (code, message, data) -> answers.add(code + " " + message + " " + data));
        // Waits up to 10 seconds for the callback. On a timeout poll returns null, which fails the
        // comparison.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void answersReachTheCallbackByShape() throws Exception {
        for (String body : new String[]{"{\"errno\":0,\"data\":{\"a\":1}}", "{\"errno\":0,\"data\":[1]}",
                "{\"errno\":0,\"data\":5}", "{\"errno\":7,\"errmsg\":\"busy\"}", "<html>"}) {
            server.enqueue(new MockResponse().setBody(body));
        }
        System.setProperty("safescanner.server", server.url("/").toString().replaceAll("/$", ""));
        // The five answers map as follows. Object data passes through as it is, and array data
        // arrives as null. A number is wrapped as {"value":"5"}. A nonzero errno brings its errmsg
        // and the whole body. A non-JSON body gives -102, an empty message and an empty object.
        assertEquals("0 null {\"a\":1}", query());
        assertEquals("0 null null", query());
        assertEquals("0 null {\"value\":\"5\"}", query());
        assertEquals("7 busy {\"errno\":7,\"errmsg\":\"busy\"}", query());
        assertEquals("-102  {}", query());
        assertTrue(server.takeRequest().getPath().startsWith("/intf.php?method=Qrcode.index"));
        server.shutdown();
        // With the server stopped the request fails outright, giving -100, an empty message and
        // null data.
        assertEquals("-100  null", query());
    }
}
