/*
 * Shows the scan history list backed by a SQLite history table, first moving any records still
 * stored as JSON in preferences into that table. The static historyItems list is the same object
 * the adapter displays. Removing from it or clearing it and then calling notifyDataSetChanged
 * updates the screen, while the matching database rows are deleted alongside. refreshList reloads
 * everything on create and on every resume. A tap rebuilds a scan result from a stored item and
 * opens its detail screen, a long press deletes one item after confirmation, and the clear button
 * empties the table after confirmation.
 */
package com.qihoo360.safescanner.views;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.qihoo360.safescanner.R;
import com.qihoo360.safescanner.base.BaseActivity;
import com.qihoo360.safescanner.dialog.DialogActions;
import com.qihoo360.safescanner.helper.ConfirmDialogHelper;
import com.qihoo360.safescanner.history.HistoryDbHelper;
import com.qihoo360.safescanner.history.HistoryManager;
import com.qihoo360.safescanner.log.AppLogger;
import com.qihoo360.safescanner.result.ResultFactory;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.result.model.ScanHistoryItem;
import com.qihoo360.safescanner.utils.LocalDataUtils;
import com.qihoo360.safescanner.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanHistoryActivity extends BaseActivity implements View.OnClickListener
{
  protected ListView listView;
  protected View clearButton;
  private ScanHistoryAdapter adapter;
  private HistoryManager historyDb;
  /**
   * Shared by the listeners, the adapter and clearHistory. refreshList replaces it with a freshly
   * loaded list each time.
   */
  private static List<ScanHistoryItem> historyItems;

  protected View headerBar;
  protected View backButton;
  protected View emptyView;


  public static void start(final Context context)
  {
    final Intent intent = new Intent(context, ScanHistoryActivity.class);
    context.startActivity(intent);
  }

  private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      final ScanHistoryItem item = historyItems.get(position);
      ConfirmDialogHelper.showConfirmDialog(ScanHistoryActivity.this, "删除", "您要删除这条记录么?", null,
          "删除", new DialogActions.ConfirmCallback() {
            @Override
            public void onConfirm() {
              // The item leaves the shared list before the database delete. It therefore
              // disappears from the screen even if the delete fails, in which case the failure is
              // only logged.
              historyItems.remove(item);
              SQLiteOpenHelper helper = new HistoryDbHelper(historyDb.activity);
              SQLiteDatabase database = null;
              try {
                database = helper.getWritableDatabase();
                // Deletes the row whose id column matches the item. closeQuietly in finally
                // releases the database on both success and failure.
                database.delete("history", "id=" + item.id, null);
              } catch (SQLException e) {
                AppLogger.error(HistoryManager.TAG, e);
              } finally {
                HistoryManager.closeQuietly(null, database);
              }
              adapter.notifyDataSetChanged();
              // The clear button is disabled once the last item is gone.
              clearButton.setEnabled(historyItems.size() > 0);
            }
          }
          );
      // Returning true consumes the long press, so the ordinary item click does not also fire.
      return true;
    }
  };

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
      AppLogger.info("ScanHistoryActivity", position);
      final ScanHistoryItem item = historyItems.get(position);
      // Rebuilds a ZXing result from the stored text and format name, with no raw bytes, no points
      // and a zero timestamp. valueOf throws IllegalArgumentException if the stored name is not a
      // BarcodeFormat constant.
      Result result = new Result(item.qrData, null, null, BarcodeFormat.valueOf(item.format), 0);
      ScanResult scanResult = ResultFactory.create(result, item.extras);
      DetailActivity.start(ScanHistoryActivity.this, scanResult);
    }
  };

  /**
   * 刷新列表
   */
  private void refreshList()
  {
    // A new adapter is set over each new list, which keeps the adapter and historyItems pointing
    // at the same object.
    historyItems = loadHistory();
    adapter = new ScanHistoryAdapter(this, historyItems);
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
    clearButton.setEnabled(historyItems.size() > 0);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be created before refreshList, since loadHistory reads and writes through it.
    historyDb = new HistoryManager(this);
    //设置主view
    setContentView(R.layout.activity_scan_history);
    headerBar = findViewById(R.id.header_bar);
    backButton = findViewById(R.id.head_back_btn);
    listView = (ListView) findViewById(R.id.scan_history_list);
    emptyView = findViewById(R.id.detail_empty_view);
    clearButton = findViewById(R.id.clear_history);
    // The status bar adjustment is applied only from KitKat on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      ViewUtils.adaptStatusBar(this, headerBar);
    }
    backButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    //刷新view的值
    refreshList();
    AppLogger.info("ScanHistoryActivity", historyItems);
    listView.setOnItemClickListener(itemClickListener);
    listView.setOnItemLongClickListener(itemLongClickListener);
    // The list shows this view whenever the adapter reports zero items.
    listView.setEmptyView(emptyView);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    refreshList();
  }

  private List<ScanHistoryItem> loadHistory()
  {
    // Migration step: records saved under history_data are inserted into the database, then the
    // key is overwritten with an empty string. The next load then finds nothing to migrate and
    // does not insert the records twice.
    List<ScanHistoryItem> compatibility = readHistoryFromPrefs();
    if(compatibility.size() > 0) {
      for(ScanHistoryItem item : compatibility) {
        historyDb.insertItem(item);
      }
      LocalDataUtils.putString("history_data", "");
    }

    return historyDb.loadAll();
  }

  private static ArrayList<ScanHistoryItem> readHistoryFromPrefs()
  {
    ArrayList<ScanHistoryItem> historyItems = new ArrayList<ScanHistoryItem>();
    String jsonStr = LocalDataUtils.getString("history_data");
    if (!TextUtils.isEmpty(jsonStr))
    {
      try
      {
        // Expects a JSON array of objects. icon, des and label are required, and a missing one
        // throws JSONException, while qrData, format and serverData are optional.
        JSONArray jsonArray = new JSONArray(jsonStr);
        if (jsonArray.length() > 0)
        {
          for (int i = 0; i < jsonArray.length(); i++)
          {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            ScanHistoryItem scanHistoryItem = new ScanHistoryItem();
            scanHistoryItem.icon = obj.getString("icon");
            scanHistoryItem.description = obj.getString("des");
            scanHistoryItem.label = obj.getString("label");
            scanHistoryItem.qrData = obj.optString("qrData");
            String format = obj.optString("format");
            // Entries without a format are assumed to be QR codes.
            if (TextUtils.isEmpty(format)) {
              format = BarcodeFormat.QR_CODE.toString();
            }
            scanHistoryItem.format = format;
            scanHistoryItem.extras = obj.optJSONObject("serverData");
            historyItems.add(scanHistoryItem);
          }
        }
        return historyItems;
      }
      catch (JSONException e)
      {
        // Items parsed before the bad entry are already in the list and are still returned, so a
        // partly broken array yields a partial history.
        e.printStackTrace();
      }
    }
    return historyItems;
  }

  final void clearHistory()
  {
    // Clears the shared list first so the adapter shows nothing, then deletes every row of the
    // history table.
    historyItems.clear();
    SQLiteOpenHelper helper = new HistoryDbHelper(historyDb.activity);
    SQLiteDatabase database = null;
    try {
      database = helper.getWritableDatabase();
      database.delete("history", null, null);
    } catch (SQLException e) {
      AppLogger.error(HistoryManager.TAG, e);
    } finally {
      HistoryManager.closeQuietly(null, database);
    }
    adapter.notifyDataSetChanged();
    clearButton.setEnabled(false);
  }

  @Override
  public void onClick(final View v) {
    final int id = v.getId();
    if (id == R.id.head_back_btn) {
      finish();
    } else if(id == R.id.clear_history) {
      // An empty history opens no dialog. Otherwise the item count is formatted into the
      // confirmation text.
      final int size = historyItems.size();
      if( size <= 0 ) return ;
      ConfirmDialogHelper.showConfirmDialog(this, "清空记录", getString(R.string.clear_history_alert_hint, size),
          getString(R.string.clear_history_alert_hint2), "清空", new DialogActions.ConfirmCallback() {
            @Override
            public void onConfirm() {
              clearHistory();
            }
          });
    }
  }
}
