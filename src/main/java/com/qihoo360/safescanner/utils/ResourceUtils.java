/*
 * Two small Context helpers: one replaces the system clipboard's primary clip with unlabelled
 * plain text, the other resolves a resource id by name within the app's own package.
 */
package com.qihoo360.safescanner.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ResourceUtils {

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 0 when the package has no resource of that name and type.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
