/*
 * Camera preview built from a SurfaceView with an overlay View on top. start() opens the camera
 * once surfaceCreated marks the surface ready, or again when the window regains focus; stop()
 * releases it when the surface is destroyed. camera, taking and flashMode are shared by these
 * methods, the flash control and takePicture(). takePicture() decodes, rotates and optionally
 * crops the shot on a new thread, writes it to a file, restarts the preview through post() and
 * hands the bitmap to the callback.
 */
package com.yc.ocr.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.yc.basis.utils.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 相机预览（android.hardware.Camera）。预览面就绪后自动开启，stop() 之后界面回来时重新开启；
 * maskType 1/2 显示身份证正/反面取景框，拍照时按取景框裁剪。
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    /**
     * Called on the worker thread that saved the photo, with the rotated and possibly cropped
     * bitmap, or with null if the JPEG could not be decoded.
     */
    public interface OnTakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    // 闪光灯：0 关闭，1 常亮
    public interface CameraControl {
        int getFlashMode();

        void setFlashMode(int mode);
    }

    private final SurfaceView surfaceView;
    private final View maskView;
    private Camera camera;
    private boolean surfaceReady;
    /**
     * Set while a capture is in progress so a second takePicture() is refused; cleared after
     * saving, on save failure, or by stop().
     */
    private boolean taking;
    /**
     * 1 or 2 draws the ID-card frame and enables cropping; any other value draws nothing.
     */
    private int maskType;
    private int flashMode;

    /**
     * setFlashMode stores the mode even when no camera is open; start() applies it once the camera
     * opens.
     */
    private final CameraControl control = new CameraControl() {
        @Override
        public int getFlashMode() {
            return flashMode;
        }

        @Override
        public void setFlashMode(int mode) {
            flashMode = mode;
            applyFlash();
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                if (maskType != 1 && maskType != 2) return;
                RectF frame = frame(getWidth(), getHeight());
                Path path = new Path();
                // EVEN_ODD makes the inner frame a hole, so only the area outside it is dimmed.
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                path.addRect(frame, Path.Direction.CW);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x99000000);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                paint.setColor(Color.WHITE);
                canvas.drawRect(frame, paint);
                paint.setStyle(Paint.Style.FILL);
                // The text size is one eighteenth of the frame width, and the hint sits two text
                // heights below the frame.
                paint.setTextSize(frame.width() / 18);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(maskType == 1 ? "请将身份证人像面放入框内" : "请将身份证国徽面放入框内",
                        getWidth() / 2f, frame.bottom + paint.getTextSize() * 2, paint);
            }
        };
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // 身份证取景框：宽为视图的 85%，宽高比 85.6:54，居中
    private static RectF frame(int w, int h) {
        // E.g. a 1080×1920 view gives fw 918, fh about 579, and a frame from (81, 670.4) to (999,
        // 1249.6).
        float fw = w * 0.85f, fh = fw * 54 / 85.6f;
        return new RectF((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
        maskView.invalidate();
    }

    public CameraControl getCameraControl() {
        return control;
    }

    public void start() {
        // Both surfaceCreated and regaining focus call this; the camera null check makes repeated
        // calls harmless.
        if (camera != null || !surfaceReady) return;
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toaster.toast("请先开启相机权限");
            return;
        }
        try {
            camera = Camera.open();
            // A fixed 90-degree preview rotation; takePicture rotates the saved image by the same
            // 90 degrees.
            camera.setDisplayOrientation(90);
            applyFlash();
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // stop() releases a partly opened camera so the next start() can try again.
            stop();
            Toaster.toast("打开相机失败");
        }
    }

    public void stop() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
        taking = false;
    }

    private void applyFlash() {
        if (camera == null) return;
        try {
            Camera.Parameters p = camera.getParameters();
            String mode = flashMode == 1 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = p.getSupportedFlashModes();
            // Applied only if the device lists the mode as supported; otherwise flashMode is kept
            // but has no effect.
            if (modes != null && modes.contains(mode)) {
                p.setFlashMode(mode);
                camera.setParameters(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照：照片（转正，有取景框时按框裁剪）以 JPEG 写入 file，然后在工作线程回调该图片
     */
    public void takePicture(File file, OnTakePictureCallback callback) {
        if (camera == null || taking) {
            Toaster.toast("相机未就绪");
            return;
        }
        taking = true;
        // The view size and maskType are captured now because the callback runs later, off the UI
        // thread.
        int w = getWidth(), h = getHeight();
        int type = maskType;
        camera.takePicture(null, null, (data, cam) -> new Thread(() -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bitmap == null) {
                    out.write(data);
                } else {
                    Matrix m = new Matrix();
                    m.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if ((type == 1 || type == 2) && w > 0 && h > 0) {
                        RectF f = frame(w, h);
                        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
                        // The frame maps by proportion from view pixels to bitmap pixels; e.g. a
                        // left edge of 81 in a 1080-wide view on a 3000-wide bitmap starts at x
                        // 225.
                        bitmap = Bitmap.createBitmap(bitmap, (int) (f.left / w * bw), (int) (f.top / h * bh),
                                (int) (f.width() / w * bw), (int) (f.height() / h * bh));
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On save failure, taking is reset here and the callback is not called.
                Toaster.toast("保存照片失败");
                taking = false;
                return;
            }
            // post() runs the restart on the UI thread; the callback below may run before it.
            post(() -> {
                // 拍照后预览停止，重新开启
                taking = false;
                if (camera != null) camera.startPreview();
            });
            callback.onPictureTaken(bitmap);
        }).start());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Regaining focus reopens the camera after stop(), as long as the surface still exists.
        if (hasWindowFocus) start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stop();
    }
}
