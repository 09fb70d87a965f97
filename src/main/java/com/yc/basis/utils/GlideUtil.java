/*
 * Thin Glide wrappers that load any model into an ImageView, bound to that view's context. They
 * can centre-crop with rounded corners, or crop to a circle with a default avatar.
 */
package com.yc.basis.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yc.basis.R;

public class GlideUtil {

    public static void loadImage(Object model, ImageView iv) {
        Glide.with(iv.getContext()).load(model).into(iv);
    }

    // 居中裁剪加圆角，radius 单位 dp
    public static void filletPhoto(Object model, ImageView iv, int radius) {
        // The radius is converted from dp here because the transform works in pixels.
        Glide.with(iv.getContext()).load(model)
                .transform(new CenterCropRoundCornerTransform(DeviceUtils.dip2px(radius))).into(iv);
    }

    // 圆形头像，没有或加载失败时显示默认头像
    public static void userPhoto(String url, ImageView iv) {
        Drawable def = iv.getContext().getDrawable(R.drawable.user_default);
        Glide.with(iv.getContext()).load(url).circleCrop().placeholder(def).error(def).into(iv);
    }
}
