/*
 * Shortcuts that open the agreement and privacy pages with ACTION_VIEW through
 * MyApplication.start, and open PhotoLookActivity with the image path as extra "path".
 */
package com.yc.basis.http;

import android.content.Intent;
import android.net.Uri;

import com.yc.basis.R;
import com.yc.basis.entrance.MyApplication;
import com.yc.basis.ui.PhotoLookActivity;

public class BasisInfo {

    // 用户协议
    public static void startXY() {
        open(R.string.xy_url);
    }

    // 隐私政策
    public static void startZC() {
        open(R.string.zc_url);
    }

    /**
     * The address comes from a string resource, so changing it needs no code change.
     */
    private static void open(int urlId) {
        MyApplication.start(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApplication.getToast(urlId))));
    }

    public static void startPhotoLook(String path) {
        MyApplication.start(new Intent(MyApplication.getContext(), PhotoLookActivity.class).putExtra("path", path));
    }
}
