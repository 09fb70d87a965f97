/*
 * Loads a drawable resource through the application context, and sets a resource as a TextView's
 * left compound drawable at its intrinsic size while clearing the other three sides.
 */
package com.yc.basis.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.yc.basis.entrance.MyApplication;

public class DrawableUtil {

    public static Drawable getDrawable(int resId) {
        return MyApplication.getContext().getResources().getDrawable(resId, null);
    }

    public static void drawableLeft(TextView tv, int resId) {
        tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
