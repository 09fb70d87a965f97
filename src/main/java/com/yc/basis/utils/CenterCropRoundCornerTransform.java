/*
 * Glide bitmap transformation that centre-crops to the target size and then rounds the corners by
 * a fixed pixel radius. The disk cache key, equals and hashCode all come from the same string plus
 * the radius. Instances with equal radius therefore share cached results, and different radii do
 * not.
 */
package com.yc.basis.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide 变换：居中裁剪后加圆角（半径单位 px）。
 */
public class CenterCropRoundCornerTransform extends BitmapTransformation {

    /**
     * Pixels; GlideUtil.filletPhoto converts from dp before constructing.
     */
    private final int radius;

    public CenterCropRoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are rounded on the final output size, not on the
        // source.
        Bitmap crop = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, crop, radius);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("com.yc.basis.CenterCropRoundCorner" + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCropRoundCornerTransform && ((CenterCropRoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ("com.yc.basis.CenterCropRoundCorner" + radius).hashCode();
    }
}
