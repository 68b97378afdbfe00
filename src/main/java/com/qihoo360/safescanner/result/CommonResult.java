/*
 * A ScanResult of type BARCODE or COMMON that has no notice or warning of its own. Its detail rows
 * come only from the server data and are filled in once parse calls parseResult. performAction
 * only reports the action under the result's title.
 */
package com.qihoo360.safescanner.result;

import com.google.zxing.client.result.ParsedResult;
import com.qihoo360.safescanner.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * URL and one-dimensional codes; the server's "detailRows" become the rows of the detail list.
 */
public final class CommonResult extends ScanResult {

    public final ArrayList<DetailRow> detailRows = new ArrayList<DetailRow>();

    public CommonResult(Type type) {
        super(type, Level.DEFAULT);
    }

    @Override
    public void parseResult(ParsedResult result) {
        // With no server data, or no such array in it, the list stays empty.
        JSONArray rows = getServerData() == null ? null : getServerData().optJSONArray("detailRows");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            // Each element is taken as an object, since optJSONObject gives null for anything
            // else; missing keys become empty strings through optString.
            JSONObject row = rows.optJSONObject(i);
            detailRows.add(new DetailRow(row.optString("label"), row.optString("value"), row.optString("signUrl")));
        }
    }

    @Override
    public String getTitle() {
        // Any type other than BARCODE gets the web-address title.
        return type == Type.BARCODE ? "条码" : "网址";
    }

    @Override
    public int getIconRes() {
        return R.mipmap.icon_text_content;
    }

    @Override
    public int getNoticeIconRes() {
        return R.mipmap.icon_notice;
    }

    @Override
    public String getNotice() {
        // Without a server "detail" object, ScanResult.getDetail uses this and getWarning, so its
        // content and title stay null.
        return null;
    }

    @Override
    public String getWarning() {
        return null;
    }

    @Override
    public void performAction() {
        // Reports under getTitle, not under the server-given label.
        ActionReporter.report(getTitle(), "action_goto_url");
    }

    public static final class DetailRow {
        public final String label;
        public final String value;
        public final String signUrl;

        /**
         * A row with no sign URL.
         */
        public DetailRow(String label, String value) {
            this(label, value, null);
        }

        public DetailRow(String label, String value, String signUrl) {
            this.label = label;
            this.value = value;
            this.signUrl = signUrl;
        }
    }
}
