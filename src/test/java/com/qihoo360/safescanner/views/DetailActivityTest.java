/*
 * Opens DetailActivity first for a URL result with server data, then for an SMS result with none.
 * It checks the views each one fills, the inform button, and the history entry each opening
 * writes.
 */
package com.qihoo360.safescanner.views;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.history.HistoryManager;
import com.qihoo360.safescanner.result.ResultFactory;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.result.model.ScanHistoryItem;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * DetailActivity gets only the model id in its intent. The result is therefore registered
     * first in the static ScanResult.models map under that id, for the activity to look up.
     */
    private static DetailActivity show(String text, JSONObject serverData) {
        ScanResult result = ResultFactory.create(new Result(text, null, null, BarcodeFormat.QR_CODE), serverData);
        ScanResult.models.put(result.modelId, result);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("model_id", result.modelId);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsResultByTypeAndSavesIt() throws Exception {
        // The server data supplies a label, one detail row, and a detail block whose content
        // becomes the notice title.
        DetailActivity url = show("https://www.example.com/a", new JSONObject("{\"label\":\"Shop\","
                + "\"detailRows\":[{\"label\":\"Owner\",\"value\":\"Example Ltd\"}],"
                + "\"detail\":{\"content\":\"Reported site\",\"type\":1}}"));
        ListView rows = url.findViewById(R.id.common_detail_list);
        // Builds the view for position 0 straight from the adapter instead of reading a laid-out
        // child.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Owner", text(row, R.id.list_item_label));
        assertEquals("Example Ltd", text(row, R.id.list_item_value));
        assertEquals("Reported site", text(url.getWindow().getDecorView(), R.id.detail_notice_title_txt));
        View inform = url.findViewById(R.id.detail_notice_inform_btn);
        assertEquals(View.VISIBLE, inform.getVisibility());
        // Tapping inform must open the report dialog.
        inform.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Opening the activity saved the scan. The entry keeps the raw text, the server label, and
        // the server data as extras.
        ScanHistoryItem saved = new HistoryManager(url).loadAll().get(0);
        assertEquals("https://www.example.com/a", saved.qrData);
        assertEquals("Shop", saved.label);
        assertEquals("Reported site", saved.extras.getJSONObject("detail").getString("content"));

        // There is no server data here, so the number and body come from parsing
        // smsto:10086:hello.
        DetailActivity sms = show("smsto:10086:hello", null);
        View decor = sms.getWindow().getDecorView();
        assertEquals("10086", text(decor, R.id.sms_detail_number));
        assertEquals("hello", text(decor, R.id.sms_detail_content));
        List<ScanHistoryItem> history = new HistoryManager(sms).loadAll();
        // Both openings in this test saved an entry, so there are two, and the SMS entry carries
        // icon_sms.
        assertEquals(2, history.size());
        assertTrue(history.stream().anyMatch(item -> "icon_sms".equals(item.icon)));
    }
}
