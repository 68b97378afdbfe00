/*
 * Holds the callback that ConfirmDialog runs when its confirm button is pressed.
 */
package com.qihoo360.safescanner.dialog;

public final class DialogActions {

    public interface ConfirmCallback {
        void onConfirm();
    }
}
