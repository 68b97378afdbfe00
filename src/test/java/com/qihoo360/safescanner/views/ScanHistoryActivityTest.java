/*
 * Tests the scan history screen by saving results through HistoryManager and then opening the
 * activity. Each test compares the visible rows with the labels stored in the database. Old-format
 * entries under the local-data key history_data are moved into the database when the activity
 * opens, and the key is then emptied. The tests cover newest-first order, a tap that rebuilds the
 * result, delete and clear-all behind a confirm dialog, and a migration that stops early. The
 * clear button must be enabled only while entries exist.
 */
package com.qihoo360.safescanner.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.history.HistoryManager;
import com.qihoo360.safescanner.result.ResultFactory;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.result.model.ScanHistoryItem;
import com.qihoo360.safescanner.utils.LocalDataUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryActivityTest {

    private static String legacy(String label) {
        // Builds an old-format entry with icon, des, label and qrData. For the label old it gives
        // des d-old and qrData q-old.
        return "{\"icon\":\"icon_text_content\",\"des\":\"d-" + label + "\",\"label\":\"" + label + "\",\"qrData\":\"q-" + label + "\"}";
    }

    private static void save(String text, BarcodeFormat format, JSONObject serverData) throws Exception {
        // An activity that is built but not started serves as the context HistoryManager needs.
        new HistoryManager(Robolectric.buildActivity(ScanHistoryActivity.class).get())
                .saveScanResult(ResultFactory.create(new Result(text, null, null, format), serverData));
        // Keeps consecutive saves at least 5 ms apart, so the newest-first checks see distinct
        // save times.
        Thread.sleep(5);
    }

    private static void save(String label) throws Exception {
        // The label is saved both as the QR text and as the server label that the list shows.
        save(label, BarcodeFormat.QR_CODE, new JSONObject().put("label", label));
    }

    private static ScanHistoryActivity open() {
        ScanHistoryActivity activity = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        // Runs the work the activity posted to the main looper, so the list is filled before
        // anything reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Labels of the rows the list shows. */
    private static List<String> shown(ScanHistoryActivity activity) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            labels.add(((TextView) activity.listView.getChildAt(i).findViewById(R.id.scan_item_title)).getText().toString());
        }
        return labels;
    }

    /** Labels of the rows in the database. */
    private static List<String> stored(ScanHistoryActivity activity) {
        List<String> labels = new ArrayList<>();
        for (ScanHistoryItem item : new HistoryManager(activity).loadAll()) {
            labels.add(item.label);
        }
        return labels;
    }

    @Test
    public void listsSavedScansNewestFirstAfterMigratingLegacyEntries() throws Exception {
        // With nothing saved, the clear button starts disabled.
        assertFalse(open().clearButton.isEnabled());
        save("first");
        save("second");
        // The legacy entry goes in after the two saves, yet it must be listed last, behind both
        // saved scans.
        LocalDataUtils.putString("history_data", "[" + legacy("old") + "]");

        ScanHistoryActivity activity = open();

        assertEquals(List.of("second", "first", "old"), shown(activity));
        assertEquals(List.of("second", "first", "old"), stored(activity));
        // After migration the legacy key holds an empty string.
        assertEquals("", LocalDataUtils.getString("history_data"));
        assertTrue(activity.clearButton.isEnabled());
    }

    @Test
    public void tapOpensDetailWithTheResultRebuilt() throws Exception {
        save("5901234123457", BarcodeFormat.EAN_13, new JSONObject().put("label", "a").put("level", 3));
        ScanHistoryActivity activity = open();

        shadowOf(activity.listView).performItemClick(0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // The intent carries only the model id, and -1 is the default if that extra is missing.
        // The result it names must have been rebuilt from the stored text, format and server data.
        ScanResult result = ScanResult.models.get(started.getIntExtra("model_id", -1));
        assertEquals("5901234123457", result.getText());
        assertEquals(BarcodeFormat.EAN_13, result.getRawResult().getBarcodeFormat());
        assertEquals(3, result.getServerData().getInt("level"));
    }

    @Test
    public void longPressDeletesTheEntryAfterConfirming() throws Exception {
        save("a");
        save("b");
        ScanHistoryActivity activity = open();
        ListView list = activity.listView;

        // Position 0 is b, the newest entry. The listener returns true and opens a confirm dialog
        // instead of deleting at once.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_custom_dialog_ok_id).performClick();
        // Runs pending main-looper work so the list reflects the delete before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("a"), shown(activity));
        assertEquals(List.of("a"), stored(activity));
        assertTrue(activity.clearButton.isEnabled());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_custom_dialog_ok_id).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), stored(activity));
        // Deleting the last entry disables the clear button.
        assertFalse(activity.clearButton.isEnabled());
    }

    @Test
    public void clearAsksWithTheCountThenEmptiesListAndDatabase() throws Exception {
        save("a");
        save("b");
        ScanHistoryActivity activity = open();

        activity.clearButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.textview_custom_dialog_content_id)).getText().toString();
        // The message starts with the hint string formatted with the entry count, which is 2 here.
        assertTrue(message, message.startsWith(activity.getString(R.string.clear_history_alert_hint, 2)));
        // Cancel closes the dialog and leaves both entries stored.
        dialog.findViewById(R.id.button_custom_dialog_cancel_id).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, stored(activity).size());

        activity.clearButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_custom_dialog_ok_id).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.listView.getAdapter().getCount());
        assertEquals(List.of(), stored(activity));
        assertFalse(activity.clearButton.isEnabled());
    }

    @Test
    public void legacyEntryMissingARequiredKeyStopsTheMigration() {
        // This entry has no label key and no qrData key.
        String noLabel = "{\"icon\":\"icon_text_content\",\"des\":\"d\"}";
        // Adds a format key by replacing the single closing brace, so this entry keeps EAN_13
        // after migration.
        String kept = legacy("kept").replace("}", ",\"format\":\"EAN_13\"}");
        LocalDataUtils.putString("history_data", "[" + kept + "," + noLabel + "," + legacy("lost") + "]");

        ScanHistoryActivity activity = open();

        // Migration stops at the entry without a label, so lost, which follows it, is never added.
        // history_data is still emptied.
        assertEquals(List.of("kept"), shown(activity));
        assertEquals(List.of("kept"), stored(activity));
        assertEquals("EAN_13", new HistoryManager(activity).loadAll().get(0).format);
        assertEquals("", LocalDataUtils.getString("history_data"));
    }
}
