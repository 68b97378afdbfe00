/*
 * Receives one API outcome: a status code, an optional message and optional JSON data.
 */
package com.qihoo360.safescanner.net;

import org.json.JSONObject;

public interface ApiCallback {
    void onResult(int code, String message, JSONObject data);
}
