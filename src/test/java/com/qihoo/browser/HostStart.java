/*
 * Prints rather than asserts: each step's outcome goes to standard output, so the run stops only
 * on an exception, for example a null result that a later step dereferences. It starts the local
 * CheckServer and points the SDK at its port by system property, generates a PNG through the API
 * and scans it back, then reuses that same file for the service's action 0 and feeds the resulting
 * broadcast back as action 1. The awaited detail intent is then driven as a real activity, and the
 * history screen last lists what DetailActivity saved in onCreate.
 */
package com.qihoo.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.barcodescan.BarcodeCheckService;
import com.qihoo.barcodescan.BarcodeCrypto;
import com.qihoo.barcodescan.MainActivity;
import com.qihoo.browser.barcode.BarcodeApi;
import com.qihoo.messenger.replugin.ReMessenger;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.views.DetailActivity;
import com.qihoo360.safescanner.views.ScanHistoryActivity;
import com.sun.net.httpserver.HttpServer;

import checkserver.CheckServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.function.Supplier;

/**
 * The host browser's part of starting the plug-in, in Robolectric: the application comes up from
 * the manifest, then the host calls the plug-in's BarcodeApi over ReMessenger and opens its scan
 * screen, has BarcodeCheckService check the picture against CheckServer, opens the detail screen
 * that the service starts and then the history. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    /** Runs the main looper until the supplier gives something, for up to ten seconds. */
    private static <T> T await(Supplier<T> supplier) throws InterruptedException {
        // The supplier is tried once before any looper work, so a value already present returns at
        // once; after about 1000 empty tries the result is null.
        T value = supplier.get();
        for (int i = 0; value == null && i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            value = supplier.get();
        }
        return value;
    }

    @Test
    public void start() throws Exception {
        HttpServer server = CheckServer.start();
        // The port is read from the server's bound address rather than fixed.
        System.setProperty("safescanner.server", "http://127.0.0.1:" + server.getAddress().getPort());
        BarcodeApi api = new ReMessenger().asClient("com.qihoo.barcodescan").of(BarcodeApi.class);
        File file = File.createTempFile("start", ".png");
        String content = "https://www.example.com/start";
        // An empty raw HashMap of params, so generate uses its own defaults for size and colours.
        System.out.println("generate(" + content + ") -> " + api.generate(content, file.getPath(), new HashMap()));
        System.out.println("scan -> " + api.scan(file.getPath(), null));
        // MainActivity stores this package as the host to answer, and setup() makes it open the
        // scan screen.
        Intent intent = new Intent().putExtra("pkg", "com.example.browser");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("MainActivity started, scan screen: " + shadowOf(activity).getNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        // Action 0 on the file that generate wrote; the tag "start" comes back in the broadcast.
        Robolectric.buildService(BarcodeCheckService.class, new Intent().putExtra("barcode_action", 0)
                .putExtra("barcode_path", file.getPath()).putExtra("barcode_tag", "start")).create().startCommand(0, 1);
        // The first recorded broadcast is the check broadcast from action 0.
        Intent check = await(() -> shadowOf(app).getBroadcastIntents().isEmpty() ? null : shadowOf(app).getBroadcastIntents().get(0));
        System.out.println(check.getAction() + ": tag " + check.getStringExtra("tag")
                + ", text " + BarcodeCrypto.decrypt(check.getStringExtra("barcode_url"))
                + ", type " + BarcodeCrypto.decrypt(check.getStringExtra("barcode_type")));

        // Copying the broadcast carries its encrypted url, type and tag into action 1, with the
        // host package added; start id 2 follows the first command.
        Robolectric.buildService(BarcodeCheckService.class, new Intent(check).putExtra("barcode_action", 1)
                .putExtra("pkg", "com.example.browser")).create().startCommand(0, 2);
        // The detail intent comes from the service's answer handling on a background path, so the
        // main looper is idled until it appears.
        Intent detail = await(() -> shadowOf(app).getNextStartedActivity());
        System.out.println("BarcodeCheckService started: " + detail);
        // Driving DetailActivity through setup() renders the result and saves it to history.
        ListView rows = Robolectric.buildActivity(DetailActivity.class, detail).setup().get().findViewById(R.id.common_detail_list);
        // Row 0 of the detail list's adapter, built without a parent layout pass.
        View row = rows.getAdapter().getView(0, null, rows);
        System.out.println("DetailActivity row: " + ((TextView) row.findViewById(R.id.list_item_label)).getText()
                + " = " + ((TextView) row.findViewById(R.id.list_item_value)).getText());

        // ScanHistoryActivity.start records an intent on MainActivity, which is then built into a
        // real activity.
        ScanHistoryActivity.start(activity);
        ListView history = Robolectric.buildActivity(ScanHistoryActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.scan_history_list);
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            System.out.println("ScanHistoryActivity lists: " + history.getAdapter().getItem(i));
        }
        // Stops the HTTP server with no grace delay.
        server.stop(0);
    }
}
