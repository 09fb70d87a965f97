/*
 * Keeps audio records in the audio table: a file path, text stored in the value column, start and
 * end times, and a task id. A record is saved first and later tagged with a task id through
 * updateAudio. updateAudioTaskId then writes text into every row carrying a matching task id.
 * queryHistory lists rows newest first, and deleteHistory removes a row and then the file at its
 * path.
 */
package com.yc.ocr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.ocr.entity.DataEntity2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBHelper2 {
    private SQLiteDatabase db;

    public DBHelper2(Context context) {
        db = new DBManager(context).getReadableDatabase();
    }

    /**
     * 保存一条历史数据
     */
    public boolean saveHistory(DataEntity2 entity2) {
        ContentValues values = new ContentValues();
        values.put("path", entity2.path);
        values.put("value", entity2.text);
        values.put("time", entity2.time);
        values.put("endTime", entity2.endTime);
        // task_id is not written here and stays null until updateAudio runs for the row.
        return db.insert("audio", null, values) > 0;
    }

    public boolean updateHistory(DataEntity2 entity2) {

        // The row is matched by the entity's id; saveHistory doesn't store the new row id back
        // into the entity, so the id has to come from elsewhere, such as queryHistory.
        String sql = "update audio set endTime=? where id=" + entity2.getId();
        try {
            db.execSQL(sql, new Object[]{entity2.endTime});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 查询历史数据
     */
    public List<DataEntity2> queryHistory() {
        String sql = "select * from audio order by id desc";
        List<DataEntity2> result = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    DataEntity2 entite = new DataEntity2();
                    entite.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    entite.path = cursor.getString(cursor.getColumnIndex("path"));
                    entite.text = cursor.getString(cursor.getColumnIndex("value"));
                    entite.time = cursor.getString(cursor.getColumnIndex("time"));
                    entite.endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                    entite.taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                    result.add(entite);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // On failure the rows read so far are returned.
            e.printStackTrace();
            MyLog.e("查询文件夹错误");
        }
        return result;
    }
    /**
     * 删除一条历史记录
     */
    public void deleteHistory(DataEntity2 entity2) {
        String sql = "delete from audio  where id=" + entity2.getId();
        db.execSQL(sql);
        // The row is deleted first, so a file that can't be removed leaves no row pointing to it.
        deleteHistoryFile(entity2);
    }

    /**
     * 删除对应的文件
     */
    private void deleteHistoryFile(DataEntity2 entity2) {
        try {
            // A null path throws here and is logged; a file that can't be removed makes delete
            // return false, which is not checked.
            new File(entity2.path).delete();
        } catch (Exception e) {
            MyLog.e("删除文件失败  " + entity2.path);
        }
    }

    public void updateAudio(int id, String tasked) {
        String sql = "update audio set task_id=? where id=" + id;
        db.execSQL(sql, new Object[]{tasked});
    }

    /**
     * 按taskId更新db中的文本
     */
    public void updateAudioTaskId(Map<String, String> taskIds) {
        // Each entry updates every row with that task id; an id matching no row changes nothing,
        // and an empty map runs no statement.
        Iterator it = taskIds.keySet().iterator();
        while (it.hasNext()) {
            String taskId = (String) it.next();
            String value = taskIds.get(taskId);
            String sql = "update audio set value=? where task_id= ?";
            db.execSQL(sql, new Object[]{value, taskId});
        }
    }

    /**
     * 修改文本
     */
    public void updateHistoryText(String path, int id) {
        // The path argument is stored as the row's text in the value column.
        String sql = "update audio set value=? where id=" + id;
        db.execSQL(sql, new Object[]{path});
        // Runs only after the update, since execSQL throws when the statement fails.
        SPUtils.saveNumber("文字");
    }

    public void close() {
        if (db != null)
            db.close();
    }
}
