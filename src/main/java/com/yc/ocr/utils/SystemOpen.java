/*
 * Opens a local file in another app with a view intent. The MIME type comes from the file name and
 * the URI from SystemShareUtils. If no app can open it or anything else fails, a toast is shown
 * instead of an exception.
 */
package com.yc.ocr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.Toaster;

import java.io.File;

/**
 * 用其他应用打开文件
 */
public class SystemOpen {

    public static void openText(String path, String name, Context context) {
        try {
            String type = SystemShareUtils.getType(name);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(SystemShareUtils.getUri(new File(path)), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Starting an activity from a non-activity context requires the NEW_TASK flag.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.toast("没有可以打开此文件的应用");
        }
    }
}
