/*
 * Builds a free-form collage from the photo paths in the "photos" extra. Each path gets a
 * FreeFightPhotoUtils placed on the canvas layout with a random offset and an alternating tilt.
 * One horizontal RecyclerView shows either the aspect-ratio adapter or the background adapter, and
 * setType swaps between them. The background adapter has two levels: type 1 is a five-entry top
 * list, and type 2 is a solid, gradient or icon palette that setBackgroundType writes into the
 * shared backgrounds list. Saving captures the canvas view as a bitmap, records its path through
 * dbHelper, opens ShareOcrActivity, posts a CloseEvent and finishes.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.adapter.BackgroundAdapter;
import com.yc.ocr.adapter.ScaleAdapter;
import com.yc.ocr.entity.ScaleEntity;
import com.yc.ocr.event.CloseEvent;
import com.yc.ocr.utils.FreeFightPhotoUtils;
import com.yc.ocr.utils.SaveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class FreeFightOcrActivity extends SaveDbActivity {

    // 自由拼
    private FrameLayout layout;
    // 选择图片缩放
    private FrameLayout group;
    // 选择缩放
    private TextView bk;
    // 选择背景
    private TextView bg;
    // 背景返回
    private ImageView bgBack;
    /**
     * Shared list view whose adapter is either scaleAdapter or backgroundAdapter, depending on the
     * last setType call.
     */
    private RecyclerView rlv;
    // 传过来的图片集合
    private List<String> photos = new ArrayList<>();
    // 选择背景图片的请求码
    private final int photoCode = 10207;
    // 比例集合
    private List<ScaleEntity> scaleEntities = new ArrayList<>();
    // 比例 adapter
    private ScaleAdapter scaleAdapter;
    // 背景集合
    private List<Integer> backgrounds = new ArrayList<>();
    // 背景 adapter
    private BackgroundAdapter backgroundAdapter;
    // 拖动图片工具类
    private List<FreeFightPhotoUtils> photoUtils = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_free_fight);
        layout = findViewById(R.id.fl_free_fight_photo);
        group = findViewById(R.id.fl_free_fight_group);
        setTextBlack(true);
        // The list comes from the intent itself, and the free listener set below removes paths
        // from it.
        photos = getIntent().getStringArrayListExtra("photos");
        // x accumulates along a row and is reset at indexes 3 and 6, giving rows of three. Row
        // bases are y 25dp, 80dp and 130dp, and index 6 and beyond all stay in the third row.
        int x = 0;
        int y = 0;
        Random random = new Random();
        // Exclusive upper bound for the random jitter, 50dp in pixels. Each step adds 25dp plus
        // [0, 50dp) to x, so index 0 lands in [25, 75)dp and index 1 in [50, 150)dp.
        int num = DeviceUtils.dip2px(50);
        for (int i = 0; i < photos.size(); i++) {
            // The last argument is true only for the final path.
            FreeFightPhotoUtils info = new FreeFightPhotoUtils(this, photos.get(i), layout,i == photos.size() - 1);
            // Removes from the path list only; photoUtils keeps its entry, so the save check
            // below counts photos.
            info.setFreeListener(ts -> photos.remove(ts));
            if (i == 3 || i == 6) {
                x = 0;
            }
            if (i == 0 || i == 1 || i == 2) {
                x += (DeviceUtils.dip2px(25) + random.nextInt(num));
                y = DeviceUtils.dip2px(25) + random.nextInt(num);
            } else if (i == 3 || i == 4 || i == 5) {
                x += (DeviceUtils.dip2px(25) + random.nextInt(num));
                y = DeviceUtils.dip2px(80) + random.nextInt(num);
            } else {
                x += (DeviceUtils.dip2px(25) + random.nextInt(num));
                y = DeviceUtils.dip2px(130) + random.nextInt(num);
            }
            // Even and odd indexes get opposite third arguments, so neighbouring photos lean
            // opposite ways.
            if (i % 2 == 0) {
                info.setLocation(x, y, -20);
            } else {
                info.setLocation(x, y, 20);
            }
            photoUtils.add(info);
        }
        bk = findViewById(R.id.tv_free_fight_bk);
        bg = findViewById(R.id.tv_free_fight_bg);
        bgBack = findViewById(R.id.iv_free_fight_bg_back);
        rlv = findViewById(R.id.rlv_free_fight);
        rlv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Both adapters are built only after rlv exists, and setType in initData later attaches
        // one of them.
        initScale();
        initBackground();
    }

    private void initScale() {
        // Only the ratio of each entry's width and height is used in the click handler below.
        scaleEntities.add(new ScaleEntity("1:1", DeviceUtils.dip2px(50), DeviceUtils.dip2px(50)));
        scaleEntities.add(new ScaleEntity("2:3", DeviceUtils.dip2px(40), DeviceUtils.dip2px(60)));
        scaleEntities.add(new ScaleEntity("3:2", DeviceUtils.dip2px(68), DeviceUtils.dip2px(45)));
        scaleEntities.add(new ScaleEntity("3:4", DeviceUtils.dip2px(45), DeviceUtils.dip2px(60)));
        scaleEntities.add(new ScaleEntity("4:3", DeviceUtils.dip2px(60), DeviceUtils.dip2px(45)));
        scaleEntities.add(new ScaleEntity("9:16", DeviceUtils.dip2px(34), DeviceUtils.dip2px(60)));
        scaleEntities.add(new ScaleEntity("16:9", DeviceUtils.dip2px(80), DeviceUtils.dip2px(45)));
        scaleEntities.add(new ScaleEntity("4:5", DeviceUtils.dip2px(48), DeviceUtils.dip2px(60)));
        scaleEntities.add(new ScaleEntity("5:4", DeviceUtils.dip2px(57), DeviceUtils.dip2px(45)));
        scaleAdapter = new ScaleAdapter(this, scaleEntities);
        scaleAdapter.setRecyclerOnItemClickListener((view, position) -> {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // Tapping the selected ratio again clears it and sets both sides back to MATCH_PARENT.
            if (scaleAdapter.index == position) {
                scaleAdapter.index = -1;
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            } else {
                scaleAdapter.index = position;
                ScaleEntity entity = scaleEntities.get(position);
                // Wide or square ratios fill the group's width, and tall ones fill its height.
                // Multiplying before dividing keeps integer precision. Example: group width 1000
                // with 16:9 at density 3 (240 by 135) gives height 1000*135/240 = 562.
                if (entity.width >= entity.height) {
                    lp.width = group.getWidth();
                    lp.height = lp.width * entity.height / entity.width;
                } else {
                    lp.height = group.getHeight();
                    lp.width = lp.height * entity.width / entity.height;
                }
            }
            layout.setLayoutParams(lp);
            // Redraws the list so the highlight follows the new index, or clears when the index is
            // -1.
            scaleAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Drawable shown at position 2 of the top-level list. It starts as bg_000000 and becomes the
     * last solid colour picked, so returning to the top level shows that colour.
     */
    private int bgThree = R.drawable.bg_000000;

    private void initBackground() {
        backgroundAdapter = new BackgroundAdapter(this, backgrounds);
        // Must run after the adapter is created, because setBackgroundType calls
        // notifyDataSetChanged on it.
        setBackgroundType(1);
        // The setBackgroundYsListener callback jumps straight to the solid-colour palette (index
        // 2) and shows the back button.
        backgroundAdapter.setBackgroundYsListener(() -> {
            backgroundAdapter.type = 2;
            bgBack.setVisibility(View.VISIBLE);
            setBackgroundType(2);
        });
        backgroundAdapter.setRecyclerOnItemClickListener((view, position) -> {
            // Top level: 0 opens the picker for exactly one photo, handled in onActivityResult. 1
            // sets white and 2 sets bgThree. 3 and 4 open the gradient and icon palettes, because
            // setBackgroundType maps those numbers to them.
            if (backgroundAdapter.type == 1) {
                if (position == 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
                    intent.putExtra("max", 1);
                    intent.putExtra("min", 1);
                    startActivityForResult(intent, photoCode);
                } else if (position == 1) {
                    backgroundAdapter.type = 1;
                    backgroundAdapter.index1 = position;
                    layout.setBackgroundResource(R.color.color_FFFFFF);
                    backgroundAdapter.notifyDataSetChanged();
                } else if (position == 2) {
                    backgroundAdapter.type = 1;
                    backgroundAdapter.index1 = position;
                    layout.setBackgroundResource(backgrounds.get(position));
                    backgroundAdapter.notifyDataSetChanged();
                } else {
                    backgroundAdapter.type = 2;
                    bgBack.setVisibility(View.VISIBLE);
                    backgroundAdapter.index1 = position;
                    setBackgroundType(position);
                }
            } else {
                // In a palette, index2 holds the drawable resource id, not a position. Only a
                // solid-colour pick updates bgThree and moves the top-level selection to position
                // 2. Gradient and icon picks leave index1 unchanged.
                backgroundAdapter.index2 = backgrounds.get(position);

                for (int i = 0; i < solidColor.length; i++) {
                    if (backgroundAdapter.index2 == solidColor[i]) {
                        bgThree = backgroundAdapter.index2;
                        backgroundAdapter.index1 = 2;
                        break;
                    }
                }

                layout.setBackgroundResource(backgrounds.get(position));
                backgroundAdapter.notifyDataSetChanged();
            }
        });
    }

    private int[] solidColor = new int[]{R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12,
            R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15, R.drawable.bg_16, R.drawable.bg_17, R.drawable.bg_18, R.drawable.bg_19,
            R.drawable.bg_20, R.drawable.bg_21, R.drawable.bg_22, R.drawable.bg_23, R.drawable.bg_24, R.drawable.bg_25};

    private int[] gradientColor = new int[]{R.drawable.jb_bg_1, R.drawable.jb_bg_2, R.drawable.jb_bg_3, R.drawable.jb_bg_4, R.drawable.jb_bg_5
            , R.drawable.jb_bg_6, R.drawable.jb_bg_7, R.drawable.jb_bg_8, R.drawable.jb_bg_9, R.drawable.jb_bg_10};

    private int[] bgIcon = new int[]{R.drawable.bg_icon_1, R.drawable.bg_icon_2, R.drawable.bg_icon_3, R.drawable.bg_icon_4
            , R.drawable.bg_icon_5, R.drawable.bg_icon_6, R.drawable.bg_icon_7, R.drawable.bg_icon_8};

    /**
     * Index 1 fills the five-entry top list, 2 the 25 solid colours, 3 the 10 gradients and 4 the
     * 8 icons. Any other index leaves the list empty.
     */
    private void setBackgroundType(int index) {
        // Cleared and refilled in place rather than reassigned, so the list object given to
        // BackgroundAdapter stays the one this method fills.
        backgrounds.clear();
        if (index == 1) {
            backgrounds.add(R.drawable.bendi);
            backgrounds.add(R.drawable.bg_bk_ffffff_4dp);
            backgrounds.add(bgThree);
            backgrounds.add(R.drawable.jianbian);
            backgrounds.add(R.drawable.huawen);

        } else if (index == 2) {
            for (int i = 0; i < solidColor.length; i++) {
                backgrounds.add(solidColor[i]);
            }
        } else if (index == 3) {
            for (int i = 0; i < gradientColor.length; i++) {
                backgrounds.add(gradientColor[i]);
            }
        } else if (index == 4) {
            for (int i = 0; i < bgIcon.length; i++) {
                backgrounds.add(bgIcon[i]);
            }
        }
        backgroundAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the single-photo background picker uses photoCode. The first entry of its "data"
        // list becomes the canvas background.
        if (requestCode == photoCode) {
            if (RESULT_OK == resultCode) {
                ArrayList<String> arrayList = data.getStringArrayListExtra("data");
                Bitmap photo = getScaleBitmap(arrayList.get(0));
                layout.setBackground(new BitmapDrawable(photo));
            }
        }
    }

    /**
     * Content URIs go through MediaStore. Plain paths are decoded as RGB_565, two bytes per pixel
     * instead of four, with no alpha, halved while still larger than the canvas. Returns null on
     * IOException or an undecodable file.
     */
    private Bitmap getScaleBitmap(String filePath) {
        if (filePath.startsWith("content://")) {
            try {
                return MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(filePath));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true; //只读取大小
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
            BitmapFactory.decodeFile(filePath, opt);
            opt.inSampleSize = 1;
            // Doubles the sample size while halving again would still exceed both canvas sides.
            // Example: a 4000x3000 file on a 1000x800 canvas gives 2, because 4000/4 = 1000 is not
            // greater than 1000. The decoded size is 2000x1500.
            while (opt.outWidth / (opt.inSampleSize * 2) > layout.getWidth() && opt.outHeight / (opt.inSampleSize * 2) > layout.getHeight()) {
                opt.inSampleSize *= 2;
            }
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFile(filePath, opt);
        }
    }


    @Override
    protected void initData() {

        setTitleText("自由拼");
        // The save button shares baseClick through this activity's click listener.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        rightText.setOnClickListener(this);
        // The screen opens on the ratio tab.
        setType(0);
    }

    /**
     * 设置 状态
     */
    private void setType(int index) {
        // Index 0 shows ratios and hides the back button. Index 1 shows backgrounds and shows the
        // back button only while the adapter is on a palette level. The highlight moves between bk
        // and bg.
        if (index == 0) {
            rlv.setAdapter(scaleAdapter);
            bgBack.setVisibility(View.GONE);
            bk.setBackgroundResource(R.drawable.bg_f6f6f6_10dp);
            bg.setBackground(null);
        }
        if (index == 1) {
            rlv.setAdapter(backgroundAdapter);
            if (backgroundAdapter.type == 2) {
                bgBack.setVisibility(View.VISIBLE);
            }
            bg.setBackgroundResource(R.drawable.bg_f6f6f6_10dp);
            bk.setBackground(null);
        }

    }

    @Override
    protected void onDestroy() {
        // Each helper is recycled before the base class tears down.
        for (int i = 0; i < photoUtils.size(); i++) {
            photoUtils.get(i).recycle();
        }
        super.onDestroy();
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_free_fight_bk:
                setType(0);
                break;
            case R.id.tv_free_fight_bg:
                setType(1);
                break;
            case R.id.iv_free_fight_bg_back:
                // 返回背景的第一级列表
                backgroundAdapter.type = 1;
                bgBack.setVisibility(View.GONE);
                setBackgroundType(1);
                break;
            case R.id.tv_title_right:
                // When every path has been removed through the free listener, the screen closes
                // without saving.
                if (photos.size() == 0) {
                    finish();
                    return;
                }
                // Clears each helper's selected state before the canvas is captured.
                for (int i = 0; i < photoUtils.size(); i++) {
                    photoUtils.get(i).setSelect(false);
                }
                showLoadLayout();
                Bitmap bitmap = BitmapUtils.getViewBp(layout);
                String path = SaveUtils.saveBitmap(bitmap);
                // An empty path from SaveUtils means the save failed.
                if (!DataUtils.isEmpty(path)) {
                    dbHelper.save(path, 1);
                    Toaster.toast("保存成功");
                    removeLoadLayout();
                    Intent intent = new Intent(getApplicationContext(), ShareOcrActivity.class);
                    intent.putExtra("photo", path);
                    startActivity(intent);
                    // Posted on the default EventBus so any registered subscriber can close.
                    EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
                    finish();
                } else {
                    removeLoadLayout();
                    Toaster.toast("保存失败");
                }
                break;
        }
    }
}
