/*
 * Gets a still from a local video, either by letting Glide load the path into an ImageView or by
 * decoding a frame with MediaMetadataRetriever on a new thread.
 */
package com.yc.basis.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

public class VideoUtil {

    public interface BitmapListener {
        void bitmap(Bitmap bitmap);
    }

    // Glide 取本地视频的一帧显示
    public static void setVideoPhoto(ImageView iv, String path) {
        GlideUtil.loadImage(path, iv);
    }

    // 子线程取视频第一帧，失败时回调 null
    public static void getLocalVideoBitmap(String path, BitmapListener listener) {
        new Thread(() -> {
            Bitmap bitmap = null;
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                bitmap = r.getFrameAtTime();
            } catch (Exception e) {
                MyLog.e("获取视频帧失败 " + e);
            }
            try {
                // Release has its own try, so a failure there cannot skip the callback.
                r.release();
            } catch (Exception ignored) {
            }
            // The listener runs on the worker thread, not the main thread, and gets null when no
            // frame was read.
            listener.bitmap(bitmap);
        }).start();
    }
}
