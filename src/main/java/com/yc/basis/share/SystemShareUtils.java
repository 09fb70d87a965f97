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
                // getUriForFile throws for a file outside the provider's configured paths, which
                // ends in the share-failed toast.
                uri = getUri(file);
                type = getType(file.getName());
            }
        } catch (Exception e) {
            Toaster.toast("分享失败");
            return;
        }
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the URI without holding its
        // own permission.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(type == null ? "*/*" : type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MyApplication.start(Intent.createChooser(intent, "分享"));
    }

    // 文件经 FileProvider 转成 content:// 地址（分享、打开、拍照共用）
    public static Uri getUri(File file) {
        Context c = MyApplication.getContext();
        // The authority has to equal the one declared for the provider, which is the package name
        // plus ".fileprovider".
        return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", file);
    }

    // 按后缀取 MIME 类型，未知时为 null
    public static String getType(String name) {
        // Takes the text after the last dot. A name without a dot is used whole, so "README" looks
        // up "readme".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }
}
