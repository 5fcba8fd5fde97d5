/*
 * Opens or creates a named SQLite database file at schema version 1 and leaves its contents to the
 * caller.
 */
package com.obsalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库文件的打开助手，表由 DataBase.openDB 按需创建
 */
public class SqliteHelper extends SQLiteOpenHelper {
    public SqliteHelper(Context context, String name) {
        // The version stays 1, so onUpgrade is never triggered. With no cursor factory, the
        // default cursor is used.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
