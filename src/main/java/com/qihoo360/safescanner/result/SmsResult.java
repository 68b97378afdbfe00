/*
 * Holds the number and message body from a scanned SMS code and supplies the icons and texts the
 * result view shows for it. parseResult expects an SMSParsedResult and keeps only its first
 * number. performAction reports a send-SMS action.
 */
package com.qihoo360.safescanner.result;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.qihoo360.safescanner.R;

public final class SmsResult extends ScanResult {

    public String body;

    public String phone;

    public SmsResult() {
        super(Type.SMS, Level.DEFAULT);
    }

    @Override
    public void parseResult(ParsedResult result) {
        SMSParsedResult smsResult = (SMSParsedResult) result;

        // Any other result type makes the cast above throw ClassCastException, and an empty
        // numbers array would throw here.
        phone = smsResult.getNumbers()[0];
        body = smsResult.getBody();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getIconRes() {
        return R.mipmap.icon_sms;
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
        return "\u56de\u590d\u964c\u751f\u53f7\u7801\u77ed\u4fe1\u524d\uff0c\u8bf7\u5148\u6838\u5b9e\u5bf9\u65b9\u8eab\u4efd";
    }

    @Override
    public void performAction() {
        ActionReporter.report("", "action_send_sms");
    }
}
