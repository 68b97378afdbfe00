package com.qihoo360.safescanner.result;

import com.google.zxing.a.a.aj;
import com.google.zxing.a.a.q;
import com.qihoo360.safescanner.R;

public final class WifiResult extends ScanResult {
    public String password = "";
    public String security = "";
    public String ssid = "";

    public WifiResult() {
        super(Type.WIFI, Level.DEFAULT);
    }

    @Override
    public void parseResult(q result) {
        aj wifiResult = (aj) result;

        ssid = wifiResult.a;
        password = wifiResult.b;
        security = wifiResult.c;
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
