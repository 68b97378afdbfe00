/*
 * setData adds one radio button per reason to the group. Pressing submit passes the typed text and
 * the checked button's label to the listener, then closes the dialog. The choice is read only when
 * submit is pressed.
 */
package com.qihoo360.safescanner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qihoo360.safescanner.R;

/**
 * The report form: one reason out of the given ones and a free text.
 */
public final class InformDialog extends Dialog {

    private final RadioGroup reasonGroup;
    private final EditText contentEdit;
    private SubmitListener submitListener;

    public interface SubmitListener {
        /**
         * @param report the user's text
         * @param reason the chosen reason, "" when none is chosen
         */
        void onSubmit(String report, String reason);
    }

    public InformDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.inform_dialog_layout);
        reasonGroup = (RadioGroup) findViewById(R.id.inform_reasons);
        contentEdit = (EditText) findViewById(R.id.inform_content);
        findViewById(R.id.inform_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId gives -1 when no button is checked, and findViewById(-1)
                // finds no view, hence the null check below.
                RadioButton checked = (RadioButton) findViewById(reasonGroup.getCheckedRadioButtonId());
                if (submitListener != null) {
                    submitListener.onSubmit(contentEdit.getText().toString(),
                            checked == null ? "" : checked.getText().toString());
                }
                // The dialog closes even without a listener, in which case the input goes nowhere.
                dismiss();
            }
        });
    }

    public void setData(String[] reasons) {
        // Buttons are appended on each call, so calling this twice lists every reason twice.
        for (String reason : reasons) {
            RadioButton button = new RadioButton(getContext());
            button.setText(reason);
            reasonGroup.addView(button);
        }
    }

    public void setSubmitDataListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }
}
