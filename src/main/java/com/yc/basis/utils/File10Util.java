/*
 * Builds paths under a named folder in the app's external files directory, falling back to
 * internal files, and creates the folder on every lookup. Bitmaps are written synchronously as
 * PNG. Streams go through copy, which writes to a temporary file on a new thread, renames it into
 * place, and reports progress and the result on the main thread. FileUtil reuses copy for the
 * public Download folder.
 */
package com.yc.basis.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.http.BaseDownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用目录（外部私有目录下的子文件夹，用时创建）。
 */
public class File10Util {

    public static String getBasePath(String dirName) {
        Context c = MyApplication.getContext();
        File root = c.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal files
        // are used instead.
        File dir = new File(root != null ? root : c.getFilesDir(), dirName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getFilePath(String dirName) {
        return getBasePath(dirName);
    }

    public static String getFilePath(String dirName, String fileName) {
        return new File(getBasePath(dirName), fileName).getAbsolutePath();
    }

    public static String getName(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; "a/b.png" gives
        // "b.png".
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    // 复制到 dirName/fileName，回调在主线程
    public static void saveFile(String dirName, String fileName, InputStream in, BaseDownloadCallBack cb) {
        // An interval of 0 lets every read post a progress update.
        copy(in, new File(getBasePath(dirName), fileName), 0, cb);
    }

    // 保存为 PNG，返回文件路径，失败返回 ""
    public static String saveBitmap(String dirName, String fileName, Bitmap bitmap) {
        if (bitmap == null) return "";
        File file = new File(getBasePath(dirName), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            MyLog.e("保存图片失败 " + e);
            return "";
        }
    }

    /**
     * 子线程复制流（先写临时文件再改名，源文件即目标时也安全），interval 为进度回调的最小间隔（毫秒）。
     */
    static void copy(InputStream in, File out, long interval, BaseDownloadCallBack cb) {
        Handler h = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Writing to a ".tmp" sibling means a failed copy never leaves a partial file under
            // the target name.
            File tmp = new File(out.getPath() + ".tmp");
            boolean ok;
            try (InputStream is = in; OutputStream os = new FileOutputStream(tmp)) {
                // available() serves as the total size; when it reports 0, no progress is posted
                // at all.
                long total = is.available(), done = 0, last = 0;
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                    done += n;
                    long now = SystemClock.uptimeMillis();
                    if (cb != null && total > 0 && now - last >= interval) {
                        last = now;
                        // For a total of 1000 with 250 bytes done, this gives 25. The cap of 100
                        // covers streams that yield more than available() reported.
                        int p = (int) Math.min(100, done * 100 / total);
                        h.post(() -> cb.progress(p));
                    }
                }
                // Closing before the rename ensures every byte is written when the file moves; the
                // later automatic close repeats it harmlessly.
                os.close();
                // A false return from renameTo counts as failure, just as an exception does.
                ok = tmp.renameTo(out);
            } catch (Exception e) {
                MyLog.e("保存文件失败 " + e);
                ok = false;
            }
            // Removes the temporary file after any failure.
            if (!ok) tmp.delete();
            // Effectively final copy of ok so the posted lambda can read it.
            boolean success = ok;
            if (cb != null) h.post(() -> {
                if (success) cb.success(out.getAbsolutePath());
                else cb.failed();
            });
        }).start();
    }
}
