/*
 * Reads and writes the history table of History.db, where each row pairs an image URI string with
 * an integer type. getDataEntities returns the rows of one type, newest first, and during that
 * same scan deletes any row whose URI is empty or no longer found through the content resolver, so
 * a query can shrink the table. save adds a row, delete removes one by id, and close releases the
 * handle opened in the constructor.
 */
package com.yc.ocr.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.MyApp;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
    /**
     * Shared by all instances and fetched from the application context on the first URI lookup.
     */
    private static ContentResolver resolver;
    private SQLiteDatabase db;

    public DBHelper(Context context) {
        db = new DBManager(context).getReadableDatabase();
    }

    /**
     * 查询历史数据
     */
    public List<HistoryEntity> getDataEntities(int flag) {
        List<HistoryEntity> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ids autoincrement, so ordering by id descending lists the latest saves first.
            String sql = "select * from history where type=" + flag + "  order by id desc";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    HistoryEntity entite = new HistoryEntity();
                    entite.id = cursor.getInt(cursor.getColumnIndex("id"));
                    entite.url = cursor.getString(cursor.getColumnIndex("url"));
                    entite.type = cursor.getInt(cursor.getColumnIndex("type"));
                    // A row is kept only when its url is non-empty and the provider returns a row
                    // for it; for example, an image removed from the gallery is deleted from
                    // history on the next query.
                    if (!DataUtils.isEmpty(entite.url) && getRealPathFromUri(Uri.parse(entite.url)))
                        result.add(entite);
                    else
                        delete(entite.id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any error, such as a missing column, ends the scan; the rows gathered so far are
            // still returned.
            e.printStackTrace();
            Toaster.toast("查询历史数据错误");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns whether the provider has a row for the URI, not a path; false when no provider answers.
     */
    private static boolean getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        if (resolver == null)
            resolver = MyApp.context.getContentResolver();
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = resolver.query(contentUri, proj, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean save(String url, int type) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("type", type);
        // insert returns the new row id, or -1 on failure, so true means a row was added.
        return db.insert("history", null, values) > 0;
    }

    /**
     * 删除一条历史记录
     */
    public void delete(int id) {
        String sql = "delete from history  where id=" + id;
        db.execSQL(sql);
    }

    public void close() {
        if (db != null)
            db.close();
    }
}
