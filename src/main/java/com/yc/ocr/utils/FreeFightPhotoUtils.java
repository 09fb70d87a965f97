/*
 * Places one movable image on a FrameLayout canvas. The constructor decodes the picture and fits
 * it within 110dp on its longer side. It wraps the picture with 12dp padding in its own frame,
 * adds delete and rotate handles, and attaches the touch listeners. Dragging the frame moves it,
 * dragging the rotate handle turns and scales it about its centre, and the delete handle removes
 * it and calls the listener. Each frame's tag points back to its helper, which is how setSelect
 * finds the other images on the same canvas and deselects them.
 */
package com.yc.ocr.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yc.basis.utils.DeviceUtils;
import com.yc.ocr.R;

/**
 * 画布上的一张可拖动的图片：拖动移动，右下角旋转缩放，左上角删除，选中时显示边框
 */
public class FreeFightPhotoUtils {

    public interface FreeListener {
        void delete(String path);
    }

    private final String path;
    private final FrameLayout canvas;
    private final FrameLayout item;
    private final ImageView photo;
    private final View delete, rotate;
    private Bitmap bitmap;
    private FreeListener listener;
    /**
     * Gesture state is stored on ACTION_DOWN and read on the following ACTION_MOVE events; the
     * drag and rotate listeners share these fields.
     */
    private float downX, downY, startAngle, startDist, startRotation, startScale;

    @SuppressLint("ClickableViewAccessibility")
    public FreeFightPhotoUtils(Context context, String path, FrameLayout canvas, boolean isLast) {
        this.path = path;
        this.canvas = canvas;
        int pad = DeviceUtils.dip2px(12), max = DeviceUtils.dip2px(110);
        bitmap = decode(context, path);
        int w = max, h = max;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // Keeps the aspect ratio: a 400×200 image gives w = 110dp and h = 55dp. A failed
            // decode leaves a 110dp square.
            if (bitmap.getWidth() >= bitmap.getHeight()) h = max * bitmap.getHeight() / bitmap.getWidth();
            else w = max * bitmap.getWidth() / bitmap.getHeight();
        }
        item = new FrameLayout(context);
        // The tag lets setSelect recognise sibling images among the canvas children.
        item.setTag(this);
        photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.FIT_XY);
        photo.setImageBitmap(bitmap);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.setMargins(pad, pad, pad, pad);
        item.addView(photo, lp);
        delete = handle(context, R.drawable.ocr_ff_delete, Gravity.TOP | Gravity.START);
        rotate = handle(context, R.drawable.ocr_ff_rotate, Gravity.BOTTOM | Gravity.END);
        // The outer frame is the image plus padding on each side; the corner handles sit over that
        // padding.
        canvas.addView(item, new FrameLayout.LayoutParams(w + 2 * pad, h + 2 * pad, Gravity.TOP | Gravity.START));

        delete.setOnClickListener(v -> {
            // Only detaches the view; the bitmap is not recycled here.
            canvas.removeView(item);
            if (listener != null) listener.delete(path);
        });
        // 拖动
        item.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                setSelect(true);
                // Stores the finger's offset from the frame's corner, so on move the frame keeps
                // that offset instead of jumping to the touch point.
                downX = e.getRawX() - item.getX();
                downY = e.getRawY() - item.getY();
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                item.setX(e.getRawX() - downX);
                item.setY(e.getRawY() - downY);
            }
            return true;
        });
        // 以图片中心旋转、缩放
        rotate.setOnTouchListener((v, e) -> {
            int[] loc = new int[2];
            canvas.getLocationOnScreen(loc);
            // getX and getY are relative to the canvas, so the canvas's screen position is added
            // to compare them with the raw touch coordinates.
            float dx = e.getRawX() - (loc[0] + item.getX() + item.getWidth() / 2f);
            float dy = e.getRawY() - (loc[1] + item.getY() + item.getHeight() / 2f);
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            float dist = (float) Math.hypot(dx, dy);
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startAngle = angle;
                // Clamped to 1 px so the scale ratio below never divides by zero when the touch
                // lands on the centre.
                startDist = Math.max(dist, 1);
                startRotation = item.getRotation();
                startScale = item.getScaleX();
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                // Scale follows the ratio of current to starting distance, kept within 0.3 to 4.
                // Starting at scale 1 and 100 px out, a finger at 250 px gives 2.5.
                float scale = Math.max(0.3f, Math.min(4f, startScale * dist / startDist));
                // Adds the angle swept since the press, so the frame turns by as much as the
                // finger moved around its centre.
                item.setRotation(startRotation + angle - startAngle);
                item.setScaleX(scale);
                item.setScaleY(scale);
            }
            return true;
        });
        // With isLast true the new image is selected, which deselects the others through
        // setSelect.
        setSelect(isLast);
    }

    private View handle(Context context, int icon, int gravity) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(icon);
        int size = DeviceUtils.dip2px(24);
        // Uses the item field, so it must be called after item is created. Added after the photo,
        // the handles draw on top of it.
        item.addView(iv, new FrameLayout.LayoutParams(size, size, gravity));
        return iv;
    }

    /**
     * 读图片：content:// 、android.resource://包名/id 或文件路径；失败为 null
     */
    public static Bitmap decode(Context context, String path) {
        try {
            Uri uri = Uri.parse(path);
            if ("android.resource".equals(uri.getScheme())) {
                // The last path segment must be a numeric resource id, as in the strings
                // EditPhotoOcrActivity builds; anything else throws and yields null.
                return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(uri.getLastPathSegment()));
            }
            if (path.startsWith("content://")) {
                return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // This first pass only fills outWidth and outHeight and returns no bitmap.
            BitmapFactory.decodeFile(path, opt);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 1;
            while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > 2048) opt.inSampleSize *= 2;
            return BitmapFactory.decodeFile(path, opt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setFreeListener(FreeListener listener) {
        this.listener = listener;
    }

    // 位置（px）与倾斜角度
    public void setLocation(int x, int y, int rotation) {
        // Positions are set as view coordinates relative to the canvas, in pixels.
        item.setX(x);
        item.setY(y);
        item.setRotation(rotation);
    }

    // 选中时显示边框与按钮，并取消同一画布上其他图片的选中
    public void setSelect(boolean select) {
        if (select) {
            for (int i = 0; i < canvas.getChildCount(); i++) {
                Object o = canvas.getChildAt(i).getTag();
                if (o instanceof FreeFightPhotoUtils && o != this) ((FreeFightPhotoUtils) o).setSelect(false);
            }
            // Brought to the front so it draws above overlapping images and gets their touches.
            item.bringToFront();
        }
        photo.setBackgroundResource(select ? R.drawable.ocr_ff_frame : 0);
        int pad = select ? DeviceUtils.dip2px(2) : 0;
        // The 2dp padding while selected keeps the frame drawable visible around the picture.
        photo.setPadding(pad, pad, pad, pad);
        delete.setVisibility(select ? View.VISIBLE : View.GONE);
        rotate.setVisibility(select ? View.VISIBLE : View.GONE);
    }

    public void recycle() {
        photo.setImageDrawable(null);
        // The null and isRecycled checks make a second call harmless.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }
}
