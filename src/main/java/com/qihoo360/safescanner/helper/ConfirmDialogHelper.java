package com.qihoo360.safescanner.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo360.safescanner.dialog.ConfirmDialog;
import com.qihoo360.safescanner.dialog.DialogActions;
import com.qihoo360.safescanner.dialog.DialogManager;

public final class ConfirmDialogHelper {
    /**
     * Shows a confirm dialog through DialogManager. description is optional: only a non-empty one is
     * added as a line under the message.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String description,
            String sureText, DialogActions.ConfirmCallback confirmCallback) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTexts(title, message, sureText);
        if (!TextUtils.isEmpty(description)) {
            dialog.setContentTxtDesc(description);
        }
        dialog.setSureListener(confirmCallback);
        DialogManager.show(activity, dialog);
    }
}
