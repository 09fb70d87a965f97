package com.yc.basis.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.util.Locale;

public class SystemShareUtils {

    /**
     * 系统分享：文件路径经 FileProvider 转换，content:// 直接分享。
     */
    public static void shareFile(String path) {
        if (DataUtils.isEmpty(path)) {
            Toaster.toast("文件不存在");
            return;
        }
        Context c = MyApplication.getContext();
        Uri uri;
        String type;
        try {
            if (path.startsWith("content://")) {
                uri = Uri.parse(path);
                type = c.getContentResolver().getType(uri);
            } else {
                File file = new File(path);
                uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
                String name = file.getName();
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            }
        } catch (Exception e) {
            Toaster.toast("分享失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(type == null ? "*/*" : type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MyApplication.start(Intent.createChooser(intent, "分享"));
    }
}
