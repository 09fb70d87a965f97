/*
 * Renders views into new ARGB_8888 bitmaps. One method draws a single view, rotated as it is
 * shown, into its rotated bounding box. The other creates, binds, measures and lays out a fresh
 * holder for every adapter item and stacks the items top to bottom on white.
 */
package com.yc.basis.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {

    /**
     * 按显示效果截取 view（包含旋转和颜色滤镜），图片大小为旋转后的外框。
     */
    public static Bitmap getViewBp(View view) {
        int w = view.getWidth(), h = view.getHeight();
        double r = Math.toRadians(view.getRotation());
        double cos = Math.abs(Math.cos(r)), sin = Math.abs(Math.sin(r));
        // Bounding box of the rotated view. A 100×50 view at 90° has cos 0 and sin 1, giving
        // 50×100; at 45° both are about 0.707, giving 106×106. The max with 1 keeps createBitmap
        // from getting a zero size.
        int bw = Math.max(1, (int) Math.round(w * cos + h * sin));
        int bh = Math.max(1, (int) Math.round(w * sin + h * cos));
        Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the origin to the bitmap centre and rotates around it, then shifts back by half
        // the view so the view's centre lands there. Without the last shift the view's corner
        // would sit at the centre.
        canvas.translate(bw / 2f, bh / 2f);
        canvas.rotate(view.getRotation());
        canvas.translate(-w / 2f, -h / 2f);
        // view.draw does not apply the view's own rotation property, which is why the canvas is
        // rotated above.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 截取 RecyclerView 的全部条目（包括屏幕外的），从上到下拼成一张图。
     */
    @SuppressWarnings("unchecked")
    public static Bitmap shotRecyclerView(RecyclerView view) {
        // Cast so createViewHolder and bindViewHolder accept a plain ViewHolder; the unchecked
        // warning is suppressed for it.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) view.getAdapter();
        if (adapter == null) return null;
        int width = view.getWidth(), height = 0;
        // If the RecyclerView has not been laid out, width is 0, items measure at their natural
        // width, and the bitmap takes the widest item.
        int wSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // New holders are made for every position instead of using the visible ones, so
            // off-screen items are included. Every item view stays in memory until drawing is
            // done.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View item = holder.itemView;
            item.measure(wSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
            width = Math.max(width, item.getMeasuredWidth());
            height += item.getMeasuredHeight();
            items.add(item);
        }
        // With no items the bitmap is still at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View item : items) {
            item.draw(canvas);
            // Shifts down by each item's height. For heights 80 and 120, the second item starts at
            // y 80 and the image is 200 tall.
            canvas.translate(0, item.getHeight());
        }
        return bitmap;
    }
}
