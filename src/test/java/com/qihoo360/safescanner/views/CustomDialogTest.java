/*
 * Builds a CustomDialog by setting the builder's public fields directly, then shows it. It checks
 * the title and message texts, and that an empty cancel text hides the cancel button. It also
 * checks that the OK button shows its text and calls the OK listener.
 */
package com.qihoo360.safescanner.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.safescanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void builderShowsTextsHidesEmptyButtonsAndCallsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> clicks = new ArrayList<>();
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity);
        builder.title = "Title";
        builder.message = "Message";
        builder.okText = "OK";
        // The listener records the dialog and the button code it receives, so both can be checked
        // after the click.
        builder.okListener = (dialog, which) -> { clicks.add(dialog); clicks.add(which); };
        // With empty cancel text the cancel button must end up GONE, not shown blank.
        builder.cancelText = "";
        CustomDialog dialog = builder.create();
        dialog.show();

        assertEquals("Title", ((TextView) dialog.findViewById(R.id.textview_custom_dialog_title_id)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.textview_custom_dialog_content_id)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_custom_dialog_cancel_id).getVisibility());
        TextView ok = dialog.findViewById(R.id.button_custom_dialog_ok_id);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertSame(dialog, clicks.get(0));
        // The OK button passes DialogInterface.BUTTON_POSITIVE as its button code.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1));
    }
}
