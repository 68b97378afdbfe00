package com.qihoo360.safescanner.dialog;

import android.app.Activity;
import android.app.Dialog;

public final class DialogManager {

    /**
     * A finishing activity can no longer show a window, so the dialog is dropped.
     */
    public static void show(Activity activity, Dialog dialog) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
