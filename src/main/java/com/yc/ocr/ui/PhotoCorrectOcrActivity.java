/*
 * Shows a picture, given as a content URI or a file path, in a crop view, lets the user rotate it
 * in quarter turns or reset it, and writes the cropped region to a PNG in the "image_cache"
 * folder. The picture is decoded on a background thread and then handed to the crop view on the UI
 * thread. The "class" extra decides what happens next. For "CardSaveActivity" the saved path goes
 * back as the activity result and the screen closes. For any other caller, the path and rotation
 * go on to PhotoCorrectSaveOcrActivity, whose CloseEvent later closes this screen.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.event.CloseEvent;

import java.io.IOException;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 照片纠正
 */
public class PhotoCorrectOcrActivity extends BasisBaseActivity {
    /**
     * The caller's identity from the "class" extra; the code only ever compares it with
     * "CardSaveActivity".
     */
    private String className;
    private CropImageView imageView;
    private TextView xz;
    /**
     * View rotation in degrees, always one of 0, 90, 180 or 270; it is forwarded to the next
     * screen rather than applied to the bitmap.
     */
    private int rotation = 0;
    private String path;
    /**
     * Kept after loading so the reset button can hand the original picture to the crop view again;
     * stays null if decoding fails.
     */
    private Bitmap bitmap;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_correct);
        className = getIntent().getStringExtra("class");
        xz = findViewById(R.id.tv_photo_correct_xz);
        imageView = findViewById(R.id.iv_crop);
        imageView.setShowGuideLine(false);
        path = getIntent().getStringExtra("path");
        setBitmap();
    }

    /**
     * Content URIs go through MediaStore and anything else is treated as a file path; an
     * IOException leaves bitmap null, which the UI-thread step then handles.
     */
    private void setBitmap() {
        new Thread() {
            @Override
            public void run() {
                if (path.startsWith("content://")) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(path));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of the default ARGB_8888's 4, halving
                    // memory for large photos at the cost of alpha.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
                // The crop view may only be touched on the UI thread, so the decoded bitmap is
                // handed over here; a picture that can't be read closes the screen.
                runOnUiThread(() -> {
                    if (bitmap == null) {
                        Toaster.toast("图片加载失败");
                        finish();
                        return;
                    }
                    imageView.setImageToCrop(bitmap);
                });
            }
        }.start();
    }

    /**
     * The flag is posted by PhotoCorrectSaveOcrActivity after a successful save, so this screen
     * closes together with it; MAIN mode delivers the event on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent event) {
        if ("关闭图片选择界面".equals(event.flag)) {
            finish();
        }
    }

    @Override
    protected void initData() {
        setTitleText("扫描仪");
        if ("CardSaveActivity".equals(className)) {
            // The result sent back to CardSaveActivity carries only the path, not the rotation, so
            // the rotate button is hidden in that flow.
            xz.setVisibility(View.INVISIBLE);
            titleLayout.setTvRight("完成", getResources().getColor(R.color.main_color), getResources().getColor(R.color.color_tm));
        } else {
            titleLayout.setTvRight("下一步", getResources().getColor(R.color.main_color), getResources().getColor(R.color.color_tm));
            rightText.setOnClickListener(this);
        }
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_correct_hy:
                // Reset puts the rotation back to 0 and gives the crop view the original bitmap
                // again.
                rotation = 0;
                imageView.setRotation(rotation);
                imageView.setImageToCrop(bitmap);
                break;
            case R.id.tv_photo_correct_xz:
                // Cycles clockwise by a quarter turn, e.g. 180 becomes 270 and 270 wraps to 0.
                if (rotation == 0) {
                    rotation = 90;
                } else if (rotation == 90) {
                    rotation = 180;
                } else if (rotation == 180) {
                    rotation = 270;
                } else if (rotation == 270) {
                    rotation = 0;
                }
                // Only the view is rotated; the bitmap itself is untouched, which is why the angle
                // is passed on as an extra.
                imageView.setRotation(rotation);
                break;
            case R.id.tv_title_right:
                showLoadLayout();
                new Thread() {
                    @Override
                    public void run() {
                        // Cropping and writing the PNG run off the UI thread; the file name is the
                        // current time in milliseconds plus ".png", and this local path hides the
                        // field of the same name.
                        String path = File10Util.saveBitmap("image_cache", System.currentTimeMillis() + ".png", imageView.crop());
                        if ("CardSaveActivity".equals(className)) {
                            Intent intent = new Intent();
                            intent.putExtra("path", path);
                            setResult(RESULT_OK, intent);
                            removeLoadLayout();
                            finish();
                        } else {
                            // Non-card flow: the next screen receives both the cropped file and
                            // the rotation still to be applied.
                            Intent intent = new Intent(getApplicationContext(), PhotoCorrectSaveOcrActivity.class);
                            intent.putExtra("path", path);
                            intent.putExtra("rotation", rotation);
                            startActivity(intent);
                            removeLoadLayout();
                        }
                    }
                }.start();
                break;
        }
    }
}
