/*
 * Opens the SMS composer addressed to the number through an smsto URI, with the body prefilled as
 * sms_body. NEW_TASK allows a context that is not an activity.
 */
package com.qihoo360.safescanner.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class SmsSender {
    public static void sendSms(Context context, String phone, String body) {
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
