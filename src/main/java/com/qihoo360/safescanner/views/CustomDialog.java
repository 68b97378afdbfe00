/*
 * Builds a themed dialog from a fixed layout. Callers fill the builder's public fields and then
 * call create(), which inflates the layout, writes the title and message into it, and wires up to
 * two buttons. A button whose text is null or empty is hidden. A button with text but no listener
 * is shown and does nothing when tapped. Each listener receives the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and tapping does not dismiss the dialog unless the listener does so.
 */
package com.qihoo360.safescanner.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.safescanner.R;

public final class CustomDialog extends Dialog
{
  protected CustomDialog(final Context context, final int theme)
  {
    super(context, theme);
  }

  public static final class DialogBuilder
  {
    public String title;
    public String message;
    public String okText;
    public DialogInterface.OnClickListener okListener;
    public String cancelText;
    public DialogInterface.OnClickListener cancelListener;
    /**
     * Used to obtain the layout inflater and as the context the dialog is created with.
     */
    private Context context;

    public DialogBuilder(final Context context)
    {
      this.context = context;
    }

    public CustomDialog create()
    {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
      View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
      dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      ((TextView) layout.findViewById(R.id.textview_custom_dialog_title_id)).setText(title);
      // set the okButton
      if (!TextUtils.isEmpty(okText))
      {
        ((Button) layout.findViewById(R.id.button_custom_dialog_ok_id)).setText(okText);
        if (okListener != null)
        {
          layout.findViewById(R.id.button_custom_dialog_ok_id).setOnClickListener(
              new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  // The outer dialog is passed so the listener can dismiss or inspect it, and the
                  // tap is reported as the positive button.
                  okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
              });
        }
      } else {
        layout.findViewById(R.id.button_custom_dialog_ok_id).setVisibility(View.GONE);
      }
      // set the cancelButton
      if (!TextUtils.isEmpty(cancelText))
      {
        ((Button) layout.findViewById(R.id.button_custom_dialog_cancel_id)).setText(cancelText);
        if (cancelListener != null)
        {
          layout.findViewById(R.id.button_custom_dialog_cancel_id).setOnClickListener(
              new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {
                  // The same dialog is passed here, but the tap is reported as the negative
                  // button.
                  cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
              });
        }
      } else {
        layout.findViewById(R.id.button_custom_dialog_cancel_id).setVisibility(View.GONE);
      }

      // With a null message, the content view keeps whatever text the layout gives it. An empty
      // string would clear it instead.
      if (message != null) {
        ((TextView) layout.findViewById(R.id.textview_custom_dialog_content_id)).setText(message);
      }

      dialog.setContentView(layout);
      return dialog;

    }


  }
}
