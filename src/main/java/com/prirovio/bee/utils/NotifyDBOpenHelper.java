/*
 * Opens notify.db at schema version 1. The first time a database is requested, it creates the
 * notify_info table, which holds an auto-increment id, a read flag and the message text.
 */
package com.prirovio.bee.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotifyDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "NotifyDBOpenHelper";

    public NotifyDBOpenHelper(Context context) {
        super(context, "notify.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table notify_info (id INTEGER PRIMARY KEY AUTOINCREMENT, read int(5), msg varchar(100));");
        Log.d(TAG, "onCreate: 创建数据库...");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version only logs; the existing table is kept unchanged.
        Log.d(TAG, "onUpgrade: 数据库更新...");
    }
}
