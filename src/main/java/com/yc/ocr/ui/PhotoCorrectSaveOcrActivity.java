/*
 * Shows the cropped image from the previous screen inside a frame, rotated by the forwarded angle
 * and scaled to fit. A horizontal strip of filters drives a color filter on the ImageView. Its
 * first entry clears the filter, and each later entry applies one matrix from
 * ColorMatrixUtils.color. Saving captures the ImageView into a bitmap and writes it with
 * SaveUtils. It then records the path in the database, opens ShareOcrActivity and posts a
 * CloseEvent so the crop screen closes too.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.adapter.DataAdapter;
import com.yc.ocr.entity.DataEntity;
import com.yc.ocr.event.CloseEvent;
import com.yc.ocr.utils.ColorMatrixUtils;
import com.yc.ocr.utils.SaveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 照片纠正
 */
public class PhotoCorrectSaveOcrActivity extends SaveDbActivity {
    /**
     * Width limit of 355 dp in pixels; maxHeight is only known after the frame has been laid out.
     */
    private int maxWidth = DeviceUtils.dip2px(355);
    private int maxHeight;
    private RecyclerView rlv;
    private ImageView iv;
    private int rotation = 0;
    private String path;
    private Bitmap bitmap;
    private List<DataEntity> mData = new ArrayList<>();
    private DataAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_correct_save);
        rlv = findViewById(R.id.rlv_correct_save);
        rlv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        iv = findViewById(R.id.iv_photo_correct_save_icon);
        path = getIntent().getStringExtra("path");
        rotation = getIntent().getIntExtra("rotation", 0);
        // Unlike the crop screen, decoding here happens on the UI thread, before the views are
        // sized.
        if (path.startsWith("content://")) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        iv.setImageBitmap(bitmap);
        iv.setRotation(rotation);
        View layout = findViewById(R.id.fl_correct_save_layout);
        // The frame's height is zero until the first layout pass, so sizing waits for it. The
        // listener removes itself, so this runs once, and later rotations reuse the stored
        // maxHeight.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                maxHeight = layout.getHeight();
                setLp();
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Picks the ImageView's unrotated size so that its on-screen footprint fits maxWidth by
     * maxHeight. At 90 or 270 degrees the view's width is shown vertically, so the checks swap.
     * E.g. an 800x1200 bitmap with maxHeight 1000 at rotation 0 gives height 1000 and width
     * 800*1000/1200 = 666. At rotation 90 with maxWidth 1065, the same bitmap gives height 1065
     * and width 710, which shows as 1065 wide on screen.
     */
    private void setLp() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
        if (rotation == 0 || rotation == 180) {
            if (bitmap.getHeight() > maxHeight && bitmap.getHeight() > bitmap.getWidth()) {
                params.height = maxHeight;
                params.width = (int) (bitmap.getWidth() * ((float) maxHeight / bitmap.getHeight()));
            } else if (bitmap.getWidth() > maxWidth) {
                params.width = maxWidth;
                params.height = (int) (bitmap.getHeight() * ((float) maxWidth / bitmap.getWidth()));
            } else {
                params.width = bitmap.getWidth();
                params.height = bitmap.getHeight();
            }
        } else {
            if (bitmap.getWidth() > maxHeight && bitmap.getWidth() > bitmap.getHeight()) {
                params.width = maxHeight;
                params.height = (int) (bitmap.getHeight() * ((float) maxHeight / bitmap.getWidth()));
            } else if (bitmap.getHeight() > maxWidth) {
                params.height = maxWidth;
                params.width = (int) (bitmap.getWidth() * ((float) maxWidth / bitmap.getHeight()));
            } else {
                params.width = bitmap.getWidth();
                params.height = bitmap.getHeight();
            }
        }
        iv.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        setTitleText("扫描仪");
        titleLayout.setTvRight("保存", getResources().getColor(R.color.main_color), getResources().getColor(R.color.color_tm));
        rightText.setOnClickListener(this);
        // Entry 0 is the "no filter" icon. It is followed by one entry per matrix in
        // ColorMatrixUtils.color, so list position p uses matrix p-1.
        mData.add(new DataEntity(R.drawable.quxiaoxuanze, "图片滤镜"));
        for (int i = 0; i < ColorMatrixUtils.color.size(); i++) {
            mData.add(new DataEntity(path, "图片滤镜"));
        }
        adapter = new DataAdapter(this, mData);
        rlv.setAdapter(adapter);
        adapter.setRecyclerOnItemClickListener((view, position) -> {
            // index marks the selected entry, and notifyDataSetChanged redraws the strip so the
            // highlight moves.
            adapter.index = position;
            if (position == 0) {
                // The filter changes only how the view draws; the decoded bitmap keeps its
                // original colors.
                iv.clearColorFilter();
            } else {
                iv.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(position - 1))));
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_correct_save_xz:
                if (rotation == 0) {
                    rotation = 90;
                } else if (rotation == 90) {
                    rotation = 180;
                } else if (rotation == 180) {
                    rotation = 270;
                } else if (rotation == 270) {
                    rotation = 0;
                }
                iv.setRotation(rotation);
                // A quarter turn swaps which bitmap side lies vertically, so the size must be
                // recomputed.
                setLp();
                break;
            case R.id.tv_title_right:
                showLoadLayout();
                new Thread() {
                    @Override
                    public void run() {
                        // The image to save is captured from the ImageView, not taken from the
                        // decoded bitmap, and replaces the field.
                        bitmap = BitmapUtils.getViewBp(iv);
                        String path = SaveUtils.saveBitmap(bitmap);
                        // An empty path from SaveUtils is the only failure signal checked here.
                        if (!DataUtils.isEmpty(path)) {
                            // dbHelper comes from SaveDbActivity; the saved path is recorded with
                            // the value 1.
                            dbHelper.save(path, 1);
                            Toaster.toast("保存成功");
                            removeLoadLayout();
                            Intent intent = new Intent(getApplicationContext(), ShareOcrActivity.class);
                            intent.putExtra("photo", path);
                            startActivity(intent);
                            // Heard by PhotoCorrectOcrActivity, so both editing screens finish
                            // once the share screen is opening.
                            EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
                            finish();
                        } else {
                            removeLoadLayout();
                            Toaster.toast("保存失败");
                        }
                    }
                }.start();
                break;
        }
    }
}
