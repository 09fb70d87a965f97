/*
 * Starts a camera capture into a new jpg, named by the current time, in the image_cache folder. It
 * returns that path so the caller can read the file when the result arrives.
 */
package com.yc.basis.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.yc.basis.share.SystemShareUtils;

import java.io.File;

public class SystemPhoto {

    /**
     * 调起相机拍照到 image_cache 下的新文件，返回该文件路径（结果回到 Activity 的 onActivityResult）。
     */
    public static String goPhotoAlbum(Activity activity, int requestCode) {
        // The folder is created by getFilePath before the camera is started.
        File file = new File(File10Util.getFilePath("image_cache", System.currentTimeMillis() + ".jpg"));
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, SystemShareUtils.getUri(file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toaster.toast("无法打开相机");
            return "";
        }
        return file.getAbsolutePath();
    }
}
