package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SmartCropper's crop view (not the real library, which detects document edges natively): an
 * ImageView holding the bitmap and its crop bounds (the whole image), drawn as a frame with optional guide lines;
 * crop() returns the bitmap inside the bounds.
 */
public class CropImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Rect bounds;
    private boolean showGuideLine = true;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2D7BF4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setShowGuideLine(boolean show) {
        showGuideLine = show;
        invalidate();
    }

    /** Shows the bitmap (null clears it) with the crop bounds reset to the whole image. */
    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        bounds = bmp == null ? null : new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        setImageBitmap(bmp);
    }

    /** The part of the bitmap inside the crop bounds; null without a bitmap. */
    public Bitmap crop() {
        Bitmap b = bitmap;
        Rect r = bounds;
        if (b == null || r == null) return null;
        return Bitmap.createBitmap(b, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds == null) return;
        RectF r = new RectF(bounds);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(r, paint);
        if (showGuideLine) {
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
    }
}
