/*
 * Edits one photo with colour filters and stickers, then saves what the screen shows. initView
 * decodes the image named by the "path" extra and builds the two-tab type list. initData fills the
 * filter and sticker lists and wires their clicks, and setType swaps which adapter the shared
 * bottom list shows. On the right title button, photoLayout (the image plus the sticker views) is
 * captured as a bitmap. With "className" set, the capture goes back to the caller as a cached file
 * path; otherwise it is saved to the gallery, recorded in the database and handed to the share
 * screen.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.adapter.DataAdapter;
import com.yc.ocr.adapter.StickersAdapter;
import com.yc.ocr.adapter.TypeAdapter;
import com.yc.ocr.entity.DataEntity;
import com.yc.ocr.entity.TypeEntity;
import com.yc.ocr.event.CloseEvent;
import com.yc.ocr.utils.ColorMatrixUtils;
import com.yc.ocr.utils.FreeFightPhotoUtils;
import com.yc.ocr.utils.SaveUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片编辑：滤镜与贴纸。带 "className" 打开时把编辑后的图片路径作为结果返回，否则保存到相册。
 */
public class EditPhotoOcrActivity extends SaveDbActivity {
    private FrameLayout photoLayout;
    private ImageView iv;
    private RecyclerView rlv;
    private String path;
    private String className;
    private Bitmap bitmap;
    private DataAdapter dataAdapter;
    private StickersAdapter stickersAdapter;
    private TypeAdapter typeAdapter;
    private final List<DataEntity> filters = new ArrayList<>();
    private final List<DataEntity> stickers = new ArrayList<>();
    private final List<TypeEntity> types = new ArrayList<>();
    /**
     * Holds one helper per sticker, in the order they were added. The list is used to hide
     * selection frames before capture, to stagger new stickers and to free their bitmaps in
     * onDestroy.
     */
    private final List<FreeFightPhotoUtils> stickerUtils = new ArrayList<>();
    /**
     * A sticker click's position indexes this array directly, so its order must match the stickers
     * list built from it in initData.
     */
    private final int[] stickerIcons = {R.drawable.ocr_sticker_1, R.drawable.ocr_sticker_2,
            R.drawable.ocr_sticker_3, R.drawable.ocr_sticker_4};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_photo);
        path = getIntent().getStringExtra("path");
        className = getIntent().getStringExtra("className");
        photoLayout = findViewById(R.id.fl_edit_photo);
        iv = findViewById(R.id.iv_edit_photo_icon);
        // decode returns null on failure; the image view then stays empty and baseClick refuses to
        // save.
        bitmap = FreeFightPhotoUtils.decode(this, path);
        iv.setImageBitmap(bitmap);
        rlv = findViewById(R.id.rlv_edit_photo_data);
        rlv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView typeRlv = findViewById(R.id.rlv_edit_photo_type);
        typeRlv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        types.add(new TypeEntity("滤镜", R.drawable.ocr_type_filter));
        types.add(new TypeEntity("贴纸", R.drawable.ocr_type_sticker));
        typeAdapter = new TypeAdapter(this, types);
        typeRlv.setAdapter(typeAdapter);
    }

    @Override
    protected void initData() {
        setTitleText("图片编辑");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(DataUtils.isEmpty(className) ? "保存" : "完成");
        rightText.setOnClickListener(this);
        // 第 0 项为原图，其后每项对应 ColorMatrixUtils.color 的一个矩阵
        filters.add(new DataEntity(R.drawable.quxiaoxuanze, "图片滤镜"));
        // The filter list is one longer than ColorMatrixUtils.color: 5 matrices give 6 items. That
        // is why the click handler reads color.get(position - 1).
        for (int i = 0; i < ColorMatrixUtils.color.size(); i++) {
            filters.add(new DataEntity(path, "图片滤镜"));
        }
        dataAdapter = new DataAdapter(this, filters);
        dataAdapter.setRecyclerOnItemClickListener((view, position) -> {
            // index marks the item the adapter highlights; notifyDataSetChanged redraws every item
            // so the old highlight clears.
            dataAdapter.index = position;
            if (position == 0) {
                iv.clearColorFilter();
            } else {
                // The filter is set on the ImageView only and the decoded bitmap is untouched; the
                // saved image gets it because the capture draws the view.
                iv.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(position - 1))));
            }
            dataAdapter.notifyDataSetChanged();
        });
        for (int icon : stickerIcons) {
            stickers.add(new DataEntity(icon, "贴纸"));
        }
        stickersAdapter = new StickersAdapter(this, stickers);
        stickersAdapter.setRecyclerOnItemClickListener((view, position) -> {
            // 贴纸放到图片中间附近
            FreeFightPhotoUtils sticker = new FreeFightPhotoUtils(this, "android.resource://" + getPackageName()
                    + "/" + stickerIcons[position], photoLayout, true);
            // Each new sticker moves 10dp further right and down, cycling every 5: with 7 stickers
            // already added, the offset is 10dp × (7 % 5) = 20dp.
            int offset = DeviceUtils.dip2px(10) * (stickerUtils.size() % 5);
            // A square sticker frame is 110dp plus 12dp padding per side, 134dp in all, so
            // subtracting half of it, 67dp, centres it on the layout.
            sticker.setLocation(photoLayout.getWidth() / 2 - DeviceUtils.dip2px(67) + offset,
                    photoLayout.getHeight() / 2 - DeviceUtils.dip2px(67) + offset, 0);
            stickerUtils.add(sticker);
        });
        typeAdapter.setRecyclerOnItemClickListener((view, position) -> setType(position));
        // The filters tab is shown first.
        setType(0);
    }

    // 0 滤镜，1 贴纸
    private void setType(int index) {
        typeAdapter.index = index;
        typeAdapter.notifyDataSetChanged();
        // Both tabs share one RecyclerView; only its adapter is swapped.
        rlv.setAdapter(index == 0 ? dataAdapter : stickersAdapter);
    }

    @Override
    public void baseClick(View v) {
        if (v.getId() != R.id.tv_title_right) return;
        if (bitmap == null) {
            Toaster.toast("图片有误，请重试");
            return;
        }
        // 去掉贴纸的选中框后按显示的样子保存
        for (FreeFightPhotoUtils u : stickerUtils) {
            u.setSelect(false);
        }
        showLoadLayout();
        // Captures photoLayout as laid out on screen, so the result has the view's size and
        // includes the filter and every sticker still attached.
        Bitmap edited = BitmapUtils.getViewBp(photoLayout);
        if (!DataUtils.isEmpty(className)) {
            // In result mode the image goes to a cache file named by the current time, and the
            // caller receives that file under the "path" extra.
            String file = File10Util.saveBitmap("image_cache", System.currentTimeMillis() + ".png", edited);
            removeLoadLayout();
            if (DataUtils.isEmpty(file)) {
                Toaster.toast("保存失败");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("path", file));
            finish();
            return;
        }
        String url = SaveUtils.saveBitmap(edited);
        removeLoadLayout();
        if (DataUtils.isEmpty(url)) {
            Toaster.toast("保存失败");
            return;
        }
        // Recorded with type 1, the same type FileActivity lists.
        dbHelper.save(url, 1);
        Toaster.toast("保存成功");
        Intent intent = new Intent(getApplicationContext(), ShareOcrActivity.class);
        intent.putExtra("photo", url);
        startActivity(intent);
        // CloseEvent is posted before finishing; its text names the picture-selection screen as
        // the one to close.
        EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees each sticker's decoded bitmap, so none of them may be drawn after this.
        for (FreeFightPhotoUtils u : stickerUtils) {
            u.recycle();
        }
        super.onDestroy();
    }
}
