/*
 * Shows a report dialog whose reason buttons come from a comma-separated list. The list is taken
 * from local data, or from a string resource when local data is empty, and is cached after the
 * first call. setReportTarget is expected to have stored the reported url and urlCode beforehand.
 * On submit, success is toasted at once, a signed report is posted and its response is ignored,
 * and a "report" event is sent through ReportHelper.
 */
package com.qihoo360.safescanner.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.dialog.DialogManager;
import com.qihoo360.safescanner.dialog.InformDialog;
import com.qihoo360.safescanner.net.ApiCallback;
import com.qihoo360.safescanner.net.ApiClient;
import com.qihoo360.safescanner.utils.LocalDataUtils;
import com.qihoo360.safescanner.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class InformHelper {

    /**
     * Filled on the first show and reused afterwards, so later changes to the stored list do not
     * take effect.
     */
    public static String[] buttons;

    static String url;
    static String urlCode;

    public static void show(final Activity activity) {
        if (buttons == null) {
            String btnStr = LocalDataUtils.getString("inform_btns_local_data_key");
            if (TextUtils.isEmpty(btnStr)) {
                btnStr = activity.getResources().getString(R.string.default_inform_select_str);
            }
            buttons = btnStr.split(",");
        }

        InformDialog informDialog = new InformDialog(activity);
        informDialog.setSubmitDataListener(new InformDialog.SubmitListener() {
            @Override
            public void onSubmit(String report, String reason) {
                HashMap<String, String> map = new HashMap<>();
                map.put("url", url);
                map.put("tag", reason);
                map.put("content", report);
                // The toast appears before the request is made, whatever the request's outcome.
                ToastUtils.show(activity, "举报成功!");

                ApiClient.postSigned("https://service.example/intf.php?method=Qrcode.report", map, new ApiCallback() {
                    @Override
                    public void onResult(int ret, String retmsg, JSONObject data) {
                    }
                });

                ReportHelper.postReport("report", urlCode);
            }
        });
        informDialog.setData(buttons);
        DialogManager.show(activity, informDialog);
    }

    public static void setReportTarget(String url, String urlCode) {
        InformHelper.url = url;
        InformHelper.urlCode = urlCode;
    }

}
