/*
 * Holds one history row as read by DBHelper; bitmap is never set there.
 */
package com.yc.ocr.db;

import android.graphics.Bitmap;

public class HistoryEntity {
    public Bitmap bitmap;
    public int id;
    public int type;
    public String url;//图片地址
}
