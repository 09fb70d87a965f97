/*
 * Converts dp to pixels and reads the screen height from display metrics. It uses the
 * application's resources when MyApplication has a context and the system resources otherwise.
 */
package com.yc.basis.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.yc.basis.entrance.MyApplication;

/**
 * 不需要 Activity，可在字段初始化时使用。
 */
public class DeviceUtils {

    private static DisplayMetrics metrics() {
        Context c = MyApplication.getContext();
        return (c != null ? c.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds the result: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
