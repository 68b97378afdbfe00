/*
 * Sends form-encoded requests to a remote service through one shared OkHttp client and reports
 * each outcome to an ApiCallback. queryUrl and queryUrlWithType Base64-encode the scanned text
 * into a params map and hand it to postRequest. postRequest may answer from debug mock data;
 * otherwise it appends a random number and a signature to the URL and calls send. send redirects
 * the host through pointAtServer, builds the form body and enqueues the call, so real results
 * arrive later on an OkHttp background thread. postSigned wraps the caller's parameters and device
 * fields into one JSON string.
 */
package com.qihoo360.safescanner.net;

import android.os.Build;
import android.util.Base64;

import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.debug.DebugMock;
import com.qihoo360.safescanner.log.AppLogger;
import com.qihoo360.safescanner.utils.SignUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private static final String TAG = "";

    /**
     * One client is shared by all requests, so its connection pool and dispatcher are reused.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    public static Call postSigned(String url, HashMap<String, String> params, ApiCallback apiCallback) {
        // The caller's map becomes the JSON object, and the device fields added below overwrite
        // any caller keys with the same names.
        JSONObject json = new JSONObject(params);
        try {
            json.put("devtype", "android");
            json.put("", "");
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("channel", SafeQRContext.getInstance().getChannel());
            json.put("from", SafeQRContext.getInstance().getFrom());
            AppLogger.log(TAG, "validate package");
            json.put("", "");
            AppLogger.log(TAG, "" + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap form = new HashMap();
        // The whole JSON object travels as a single form field named params.
        form.put("params", json.toString());
        return postRequest(url, form, apiCallback);
    }
    /**
     * The system property "safescanner.server", such as http://127.0.0.1:8080, replaces the scheme
     * and host of the URLs named here, so that they reach a server on this machine.
     */
    static String pointAtServer(String url) {
        String server = System.getProperty("safescanner.server");
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * Null params give a plain GET request; otherwise every entry goes into a form body sent as
     * POST. A null key or value throws NullPointerException before anything is sent, and
     * postRequest does not catch it because it catches only IOException.
     */
    private static Call send(String url, Map<String, String> params, Callback callback) throws IOException {
        url = pointAtServer(url);
        Request.Builder requestBuilder;
        AppLogger.log(TAG, params);
        if (params == null) {
            requestBuilder = new Request.Builder().url(url);
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (String name : params.keySet()) {
                String value = params.get(name);
                if (name == null) {
                    throw new NullPointerException("name == null");
                } else if (value == null) {
                    throw new NullPointerException("value == null");
                } else {
                    formBuilder.add(name, value);
                }
            }
            FormBody formBody = formBuilder.build();
            requestBuilder = new Request.Builder().url(url).method("POST", formBody);
        }
        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);
        // enqueue returns at once and the callback runs later on another thread. The returned Call
        // can be used to cancel the request.
        call.enqueue(callback);
        return call;
    }

    private static Call postRequest(final String url, Map<String, String> map, final ApiCallback apiCallback) {
        // With debug and mocking on, no request is made and the callback runs synchronously with
        // the mock's data object. If the mock text is not valid JSON or has no data object, the
        // callback is never called. Null is returned because no Call exists.
        if (SafeQRContext.debug && DebugMock.isMockEnabled()) {
            String mock = DebugMock.mockData();
            try {
                apiCallback.onResult(0, "", new JSONObject(mock).getJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        String fullUrl = url.indexOf("?") > 0 ? url + "" : url + "";
        fullUrl = (fullUrl + Math.random()) + "";
        fullUrl = (fullUrl + SignUtils.getSign(SafeQRContext.getInstance().getApplicationContext())) + "";
        final String requestUrl = fullUrl;
        AppLogger.log(TAG, "reqing", requestUrl);
        try {
            return send(requestUrl, map, new Callback() {

                @Override
                public final void onFailure(Call call, IOException e) {
                    // Every network failure, including cancellation, reports -100 with null data.
                    apiCallback.onResult(-100, "", null);
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    // string() consumes the body, so it can be read only once.
                    String body = response.body().string();
                    try {
                        AppLogger.log(ApiClient.TAG, requestUrl);
                        AppLogger.log(ApiClient.TAG, body);
                        JSONObject json = new JSONObject(body);
                        // A missing or non-numeric errno throws JSONException and leads to the
                        // -102 report below.
                        int errno = json.getInt("errno");
                        // On success the type of data decides what is passed on. A data object is
                        // handed over unchanged. Any other non-array value, such as 5, is wrapped
                        // as {"value":"5"}. A missing data field throws JSONException and leads to
                        // -102.
                        if (ApiClient.isSuccessCode(errno)) {
                            if (json.get("data") instanceof JSONArray) {
                                try {
                                    // Array data is read but not passed on
                                    json.getJSONArray("data");
                                    apiCallback.onResult(errno, null, null);
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else if (json.get("data") instanceof JSONObject) {
                                // Exceptions thrown by the callback are caught and printed, so
                                // they never reach OkHttp.
                                try {
                                    apiCallback.onResult(errno, null, json.getJSONObject("data"));
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                JSONObject wrapped = new JSONObject();
                                wrapped.put("value", json.get("data").toString());
                                apiCallback.onResult(errno, null, wrapped);
                                return;
                            }
                        }
                        try {
                            // A non-zero errno passes errmsg, which is empty when absent, together
                            // with the whole response object.
                            apiCallback.onResult(errno, json.optString("errmsg"), json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            // A body that cannot be parsed reports -102 with an empty object
                            // rather than null.
                            apiCallback.onResult(-102, "", new JSONObject());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from send is reported at once as -104, and no Call is returned.
            apiCallback.onResult(-104, "", null);
            return null;
        }
    }

    public static void queryUrl(String url, ApiCallback apiCallback) {
        HashMap params = new HashMap();
        // The text is encoded with the platform default charset and Base64 without line breaks.
        params.put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
        postRequest("https://qrcheck.example/intf.php?method=Qrcode.index", params, apiCallback);
    }

    public static void queryUrlWithType(String url, String codeType, ApiCallback apiCallback) {
        HashMap params = new HashMap();
        params.put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
        params.put("codetype", codeType);
        postRequest("https://qrcheck.example/intf.php?method=Qrcode.index", params, apiCallback);
    }

    public static boolean isSuccessCode(int code) {
        // Only errno 0 counts as success.
        return code == 0;
    }
}
