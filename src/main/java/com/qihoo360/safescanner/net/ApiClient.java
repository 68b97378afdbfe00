package com.qihoo360.safescanner.net;

import android.os.Build;
import android.util.Base64;

import b.aa;
import b.e;
import b.f;
import b.p;
import b.s;
import b.v;
import b.x;
import b.y;

import com.qihoo360.safescanner.SafeQRContext;
import com.qihoo360.safescanner.debug.DebugMock;
import com.qihoo360.safescanner.log.AppLogger;
import com.qihoo360.safescanner.utils.SignUtils;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    private static final String TAG = "";

    private static v httpClient = new v();
    public static e postSigned(String url, HashMap<String, String> params, ApiCallback apiCallback) {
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
        form.put("params", json.toString());
        return postRequest(url, form, apiCallback);
    }
    private static e send(String url, Map<String, String> params, f callback) throws IOException {
        y.a_2 requestBuilder;
        AppLogger.log(TAG, params);
        if (params == null) {
            requestBuilder = new y.a_2().a(url);
        } else {
            p.a_2 formBuilder = new p.a_2();
            if (params != null) {
                for (String name : params.keySet()) {
                    String value = params.get(name);
                    if (name == null) {
                        throw new NullPointerException("name == null");
                    } else if (value == null) {
                        throw new NullPointerException("value == null");
                    } else {
                        formBuilder.a.add(s.a(name, "", formBuilder.c));
                        formBuilder.b.add(s.a(value, "", formBuilder.c));
                    }
                }
            }
            p formBody = new p(formBuilder.a, formBuilder.b);
            requestBuilder = new y.a_2().a(url).a("POST", formBody);
        }
        y request = requestBuilder.a();
        e call = x.a(httpClient, request, false);
        call.a(callback);
        return call;
    }

    private static e postRequest(final String url, Map<String, String> map, final ApiCallback apiCallback) {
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
            return send(requestUrl, map, new f() {

                @Override
                public final void a() {
                    apiCallback.onResult(-100, "", null);
                }

                @Override
                public final void a(aa response) throws EOFException {
                    String body = response.g.d();
                    try {
                        AppLogger.log(ApiClient.TAG, requestUrl);
                        AppLogger.log(ApiClient.TAG, body);
                        JSONObject json = new JSONObject(body);
                        int errno = json.getInt("errno");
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
                            apiCallback.onResult(errno, json.optString("errmsg"), json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            apiCallback.onResult(-102, "", new JSONObject());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            apiCallback.onResult(-104, "", null);
            return null;
        }
    }

    public static void queryUrl(String url, ApiCallback apiCallback) {
        HashMap params = new HashMap();
        params.put("url", Base64.encodeToString(url.getBytes(), 2));
        postRequest("https://qrcheck.example/intf.php?method=Qrcode.index", params, apiCallback);
    }

    public static void queryUrlWithType(String url, String codeType, ApiCallback apiCallback) {
        HashMap params = new HashMap();
        params.put("url", Base64.encodeToString(url.getBytes(), 2));
        params.put("codetype", codeType);
        postRequest("https://qrcheck.example/intf.php?method=Qrcode.index", params, apiCallback);
    }

    public static boolean isSuccessCode(int i) {
        return i == 0;
    }
}
