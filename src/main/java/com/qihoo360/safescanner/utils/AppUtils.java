/*
 * Helpers for reading the app's meta-data, checking installed versions and launching other apps,
 * app stores and browsers. Each launcher builds an intent and hands it to tryStart. tryStart
 * returns false when no activity resolves the intent, instead of letting startActivity throw; true
 * means an activity was started.
 */
package com.qihoo360.safescanner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public final class AppUtils {

    /**
     * A string meta-data value of the application, or null.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app that declares no meta-data has null metaData.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Installed in the given version code or a later one.
     */
    public static boolean getIsAppInstalled(Context context, String packageName, int appVersion) {
        // A null or empty package name counts as not installed, without asking the package
        // manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // The check is versionCode >= appVersion, so an appVersion of 0 passes for any
            // installed version.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= appVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean tryStartSupportAppByIntentData(Context context, String intentData, String packageName) {
        // Empty intentData gives false before any parsing; setPackage limits the intent to
        // packageName.
        return !TextUtils.isEmpty(intentData)
                && tryStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse(intentData)).setPackage(packageName));
    }

    public static boolean tryStartSupportAppByIntentAction(Context context, String intentAction, String packageName) {
        return !TextUtils.isEmpty(intentAction) && tryStart(context, new Intent(intentAction).setPackage(packageName));
    }

    public static boolean startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher activity gives a null intent, hence false.
        return intent != null && tryStart(context, intent);
    }

    public static boolean startAppInMarket(Context context, String packageName, String marketPackage) {
        return tryStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .setPackage(marketPackage));
    }

    /**
     * Addresses the intent to the browser whose package is stored under "barcode_setting_pkg", else leaves it to any.
     */
    public static Intent toSettingPackage(Intent intent) {
        String settingPkg = LocalDataUtils.getString("barcode_setting_pkg");
        if (!TextUtils.isEmpty(settingPkg)) {
            intent.setPackage(settingPkg);
        }
        return intent;
    }

    /**
     * Opens in the browser whose package is stored under "barcode_setting_pkg", else in any.
     */
    public static boolean openInBrowser(Context context, String url) {
        return tryStart(context, toSettingPackage(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    private static boolean tryStart(Context context, Intent intent) {
        // Resolving first avoids ActivityNotFoundException when nothing can handle the intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
