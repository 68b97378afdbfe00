/*
 * Creates and versions the local SQLite file that holds scan history as one history table, whose
 * column names HistoryManager reads and writes.
 */
package com.qihoo360.safescanner.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 通过SQLite保存的历史数据
 * 
 */
public final class HistoryDbHelper extends SQLiteOpenHelper {

    public HistoryDbHelper(Context context) {
        // A stored file with an older version than 5 triggers onUpgrade when it is next opened.
        super(context, "hist.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Because id is an INTEGER PRIMARY KEY, SQLite assigns it when an insert leaves it out, as
        // every insert in HistoryManager does.
        sqLiteDatabase.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, " +
                "text TEXT, " +
                "format TEXT, " +
                "label TEXT, " +
                "timestamp INTEGER, " +
                "details TEXT, " +
                "icon TEXT, " +
                "secinfo TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade discards every stored history row, then rebuilds the empty table with the
        // current columns.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
        onCreate(sqLiteDatabase);
    }
}
