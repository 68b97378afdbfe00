/*
 * Holds the SSID, encryption name and password from a scanned Wi-Fi code, the same three values
 * that WifiConnector.connect takes, and supplies the view's icons and texts.
 */
package com.qihoo360.safescanner.result;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.qihoo360.safescanner.R;

public final class WifiResult extends ScanResult {
    /**
     * The fields start as empty strings so they are non-null before parseResult runs. After it
     * runs, they hold whatever the parsed result returned.
     */
    public String security = "";
    public String password = "";
    public String ssid = "";

    public WifiResult() {
        super(Type.WIFI, Level.DEFAULT);
    }

    @Override
    public void parseResult(ParsedResult result) {
        // Any result type other than WifiParsedResult makes this cast throw ClassCastException.
        WifiParsedResult wifiResult = (WifiParsedResult) result;

        ssid = wifiResult.getSsid();
        security = wifiResult.getNetworkEncryption();
        password = wifiResult.getPassword();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getIconRes() {
        return R.mipmap.icon_wifi;
    }

    @Override
    public int getNoticeIconRes() {
        return R.mipmap.icon_notice;
    }

    @Override
    public String getNotice() {
        return "";
    }

    @Override
    public String getWarning() {
        return "";
    }

    @Override
    public void performAction() {
        ActionReporter.report("", "");
    }
}
