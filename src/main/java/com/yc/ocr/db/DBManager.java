/*
 * Creates and versions History.db for DBHelper and DBHelper2. A fresh install at version 2 gets
 * both tables in onCreate. A database still at version 1 already has history, so onUpgrade adds
 * only the audio table.
 */
package com.yc.ocr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {

    public DBManager(Context context) {
        super(context, "History.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table history (id integer primary key autoincrement," +
                "url varchar(200),type integer)");
        //autoincrement 自动增长
        sqLiteDatabase.execSQL("create table audio (id integer primary key autoincrement," +
                "path varchar(100),time varchar(20),endTime varchar(20),value varchar(4000),task_id varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int newVersion) {
        // If creating the table fails, for example because it already exists, the error is printed
        // and the upgrade still completes.
        if (newVersion == 2) {
            try {
                sqLiteDatabase.execSQL("create table audio (id integer primary key autoincrement," +
                        "path varchar(100),time varchar(20),endTime varchar(20),value varchar(4000),task_id varchar(20))");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
