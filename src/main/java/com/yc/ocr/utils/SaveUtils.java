/*
 * Writes a bitmap as a full-quality PNG into the shared MediaStore image collection through the
 * application's content resolver. It returns the new item's content URI as a string, or "" on a
 * null bitmap or any failure.
 */
package com.yc.ocr.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.yc.ocr.MyApp;

import java.io.OutputStream;

/**
 * 保存图片到相册
 */
public class SaveUtils {

    // 返回相册中的 content:// 地址，失败返回 ""
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) return "";
        ContentResolver resolver = MyApp.context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = null;
        try {
            // The gallery row is created before the bytes are written, so if compressing or
            // writing fails the catch deletes it and no empty entry is left behind.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IllegalStateException("compress");
            }
            // This string is what callers store in the database and pass on as the image's
            // address.
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) resolver.delete(uri, null, null);
            return "";
        }
    }
}
