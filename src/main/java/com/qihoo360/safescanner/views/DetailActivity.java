/*
 * start() parks the result in the shared static ScanResult.models map under its modelId and sends
 * only that id. onCreate uses the id to fetch the result back, render it into the layout's
 * ViewStub, store it with HistoryManager and register its text and text hash as the report target.
 */
package com.qihoo360.safescanner.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;

import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.base.BaseActivity;
import com.qihoo360.safescanner.helper.InformHelper;
import com.qihoo360.safescanner.history.HistoryManager;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.utils.MD5Utils;

/**
 * Shows the ScanResult kept in ScanResult.models under the "model_id" extra, and saves it to the
 * history.
 */
public class DetailActivity extends BaseActivity {

    public static void start(Activity activity, ScanResult scanResult) {
        // The map entry must still be present when onCreate runs, because the intent carries only
        // the key, not the result.
        ScanResult.models.put(scanResult.modelId, scanResult);
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("model_id", scanResult.modelId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // An intent without the extra looks up key 0.
        ScanResult scanResult = ScanResult.models.get(getIntent().getIntExtra("model_id", 0));
        new DetailCompositorViewHolder((ViewStub) findViewById(R.id.detail_view_stub)).show(this, scanResult);
        new HistoryManager(this).saveScanResult(scanResult);
        InformHelper.setReportTarget(scanResult.getText(), MD5Utils.getMD5(scanResult.getText()));
    }
}
