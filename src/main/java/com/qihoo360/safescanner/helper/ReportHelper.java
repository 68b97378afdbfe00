/*
 * Posts a signed statistics event made of a type and a url_code. reportWithMd5 first passes its
 * argument through MD5Utils.getMD5. The server's reply is passed to isSuccessCode and the outcome
 * is not acted on.
 */
package com.qihoo360.safescanner.helper;

import com.qihoo360.safescanner.net.ApiCallback;
import com.qihoo360.safescanner.net.ApiClient;
import com.qihoo360.safescanner.utils.MD5Utils;

import java.util.HashMap;

import org.json.JSONObject;

public final class ReportHelper {
    public static void reportWithMd5(String type, String urlMd5) {
        // The code that is sent is the value returned for urlMd5, not urlMd5 itself.
        String urlCode = MD5Utils.getMD5(urlMd5);
        postReport(type, urlCode);
    }

    public static void postReport(String type, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("url_code", code);
        ApiClient.postSigned("https://service.example/intf.php?method=Dd.index", map, new ApiCallback() {
            @Override
            public final void onResult(int code, String msg, JSONObject result) {
                ApiClient.isSuccessCode(code);
            }
        });
    }
}
