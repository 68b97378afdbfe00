package com.qihoo.browser;

import android.content.Intent;

import com.qihoo.barcodescan.MainActivity;
import com.qihoo.browser.barcode.BarcodeApi;
import com.qihoo.messenger.replugin.ReMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

/**
 * The host browser's part of starting the plug-in, in Robolectric: the application comes up from
 * the manifest, then the host calls the plug-in's BarcodeApi over ReMessenger and opens its scan
 * screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        BarcodeApi api = new ReMessenger().asClient("com.qihoo.barcodescan").of(BarcodeApi.class);
        File file = File.createTempFile("start", ".png");
        String content = "https://www.example.com/start";
        System.out.println("generate(" + content + ") -> " + api.generate(content, file.getPath(), new HashMap()));
        System.out.println("scan -> " + api.scan(file.getPath(), null));
        Intent intent = new Intent().putExtra("pkg", "com.example.browser");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("MainActivity started, scan screen: " + org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
