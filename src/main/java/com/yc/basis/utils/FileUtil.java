/*
 * Saves a stream into the public Download folder by creating that folder and handing the work to
 * File10Util.copy, which runs on its own thread and reports on the main thread.
 */
package com.yc.basis.utils;

import android.os.Environment;

import com.yc.basis.http.BaseDownloadCallBack;

import java.io.File;
import java.io.InputStream;

public class FileUtil {

    /**
     * 保存到公共 Download 目录，interval 为进度回调的最小间隔（毫秒），回调在主线程。
     */
    public static void saveFileDownload(String fileName, long interval, InputStream in, BaseDownloadCallBack cb) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File10Util.copy(in, new File(dir, fileName), interval, cb);
    }
}
