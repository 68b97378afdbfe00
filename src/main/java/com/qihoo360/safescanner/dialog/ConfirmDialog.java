/*
 * Builds the dialog from custom_dialog_layout in the CustomDialog style. setTexts fills in the
 * title, the message and the confirm label, and setSureListener gives the action to run on
 * confirm. The listener is read at click time, so it can be set at any point before the user taps.
 */
package com.qihoo360.safescanner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.safescanner.R;

/**
 * Asks before an action: the confirm button calls back and closes, the cancel button only closes.
 */
public final class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final Button sureButton;
    private DialogActions.ConfirmCallback sureListener;

    public ConfirmDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.custom_dialog_layout);
        titleView = (TextView) findViewById(R.id.textview_custom_dialog_title_id);
        contentView = (TextView) findViewById(R.id.textview_custom_dialog_content_id);
        sureButton = (Button) findViewById(R.id.button_custom_dialog_ok_id);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the confirm button still closes the dialog.
                if (sureListener != null) {
                    sureListener.onConfirm();
                }
                // dismiss comes after the callback, so the callback runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.button_custom_dialog_cancel_id);
        // The cancel label is fixed here; setTexts changes only the confirm label.
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTexts(String title, String message, String sureText) {
        titleView.setText(title);
        contentView.setText(message);
        sureButton.setText(sureText);
    }

    /**
     * A further line under the message.
     */
    public void setContentTxtDesc(String desc) {
        // Appends to the message already shown, so call it after setTexts: a later setTexts
        // replaces the text and drops this line. Each call adds one more line.
        contentView.append("\n" + desc);
    }

    public void setSureListener(DialogActions.ConfirmCallback sureListener) {
        this.sureListener = sureListener;
    }
}
