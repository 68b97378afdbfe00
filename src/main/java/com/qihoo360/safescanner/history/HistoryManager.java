/*
 * Reads and writes scan history rows in the history table through HistoryDbHelper. Each public
 * operation builds its own helper, opens the database, and closes it in a finally block through
 * closeQuietly, so no connection is held between calls. saveScanResult first deletes rows whose
 * text matches the new scan and then inserts the new row stamped with the current time. loadAll
 * returns every row, newest first. Rows added through insertItem carry timestamp 0, so they sort
 * after rows that have a positive timestamp.
 */
package com.qihoo360.safescanner.history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.Result;
import com.qihoo360.safescanner.log.AppLogger;
import com.qihoo360.safescanner.result.ScanResult;
import com.qihoo360.safescanner.result.model.ScanHistoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 负责保存数据，因为数据保存是通过SQLite保存于本地文件
 * 
 */
public final class HistoryManager {

    public static final String TAG = "HistoryManager";

    /**
     * Cursor indexes in loadAll depend on this order (0 is text, 7 is id), so any reordering must
     * also change the getInt and getString indexes there.
     */
    private static final String[] historyColumns = {"text",// 0
            "label",// 1
            "format",// 2
            "timestamp", // 3
            "details",// 4
            "icon",// 5
            "secinfo", // 6
            "id" // 7
    };
    private static final String[] countColumns = {"COUNT(1)"};
    private static final String[] idColumns = {"id"};
    private static final String[] idDetailsColumns = {"id", "details"};

    /**
     * Serves as the Context for every new HistoryDbHelper.
     */
    public final Activity activity;

    public HistoryManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 载入所有历史定义数据
     */
    public List<ScanHistoryItem> loadAll() {
        HistoryDbHelper helper = new HistoryDbHelper(activity);
        List<ScanHistoryItem> items = new ArrayList<ScanHistoryItem>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            // With no selection and no limit, this reads the whole table sorted by timestamp,
            // largest first.
            cursor = db.query("history", historyColumns, null, null, null, null, "timestamp DESC");
            while (cursor.moveToNext()) {
                ScanHistoryItem item = new ScanHistoryItem();
                item.id = cursor.getInt(7);
                item.qrData = cursor.getString(0);
                item.label = cursor.getString(1);
                item.format = cursor.getString(2);
                item.description = cursor.getString(4);
                item.icon = cursor.getString(5);
                // Index 3 (timestamp) is not copied into the item.
                String secinfo = cursor.getString(6);
                try {
                    // Any exception leaves item.extras at its default and the row is still added,
                    // so one bad secinfo value does not stop the load.
                    item.extras = new JSONObject(secinfo);
                } catch (Exception e) {
                    // secinfo missing or not valid JSON
                }
                items.add(item);
            }
        } finally {
            // The cursor is closed before the database; an exception from the query still
            // propagates after both are closed.
            closeQuietly(cursor, db);
        }
        return items;
    }

    public void insertItem(ScanHistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("text", item.qrData);
        // Timestamp is always 0, whatever the item holds.
        values.put("format", item.format);
        values.put("label", item.label);
        values.put("timestamp", 0);
        values.put("details", item.description);
        values.put("icon", item.icon);
        // When extras is null the secinfo key is left out, so the column stores NULL.
        if (item.extras != null) {
            values.put("secinfo", item.extras.toString());
        }

        HistoryDbHelper helper = new HistoryDbHelper(activity);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.insert("history", "timestamp", values);

        } finally {
            closeQuietly(null, db);
        }
    }

    /**
     * 把扫描结果保存在SQLite数据库
     */
    public void saveScanResult(ScanResult result) {
        // A null result writes nothing.
        if (result == null) {
            return;
        }

        Result rawResult = result.getRawResult();

        // Delete QR items with the same content from history
        deleteByText(rawResult.getText());

        // The delete above runs in its own open and close, so it and this insert are not one
        // transaction.
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        // Stores the enum constant name, for example "QR_CODE".
        values.put("format", rawResult.getBarcodeFormat().toString());
        values.put("label", result.getLabel());
        // Wall-clock milliseconds; loadAll orders rows by this value.
        values.put("timestamp", System.currentTimeMillis());
        values.put("details", result.getDetails());
        values.put("icon", result.getIcon());
        JSONObject object = result.getSecInfo();
        if (object != null) {
            values.put("secinfo", object.toString());
        }
        HistoryDbHelper helper = new HistoryDbHelper(activity);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            db.insert("history", "timestamp", values);
        } finally {
            closeQuietly(null, db);
        }
    }

    private void deleteByText(String text) {
        HistoryDbHelper helper = new HistoryDbHelper(activity);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            // Removes every row whose text equals the argument exactly, so earlier duplicates are
            // all dropped.
            db.delete("history", "text=?", new String[]{text});
        } catch (SQLException sqle) {
            AppLogger.d(TAG, sqle);
        } finally {
            closeQuietly(null, db);
        }
    }

    /**
     * Accepts null for either argument; the write paths pass a null cursor.
     */
    public static void closeQuietly(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    private static final Pattern quotePattern = Pattern.compile("\"", Pattern.LITERAL);
}
