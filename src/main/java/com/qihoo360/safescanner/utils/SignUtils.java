/*
 * Fingerprints the app's own signing certificate as MD5 hex text.
 */
package com.qihoo360.safescanner.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignUtils {

    /**
     * The MD5 of the app's first signing certificate, or "" when it has none.
     */
    public static String getSign(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                // toCharsString gives the signature bytes as hex text, and that text, not the raw
                // certificate bytes, is what gets hashed, so the value differs from a usual
                // certificate MD5 fingerprint.
                return MD5Utils.getMD5(signatures[0].toCharsString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
