/*
 * Shows the two ID-card images, lets the user apply a colour filter or re-edit either side, and
 * saves the combined layout as one image. initView loads zm and bm from the intent and prepares
 * the VIP dialog. initData builds the filter strip: its first entry clears filters and the others
 * map to ColorMatrixUtils.color. Tapping a side opens PhotoCorrectOcrActivity, and its result
 * replaces that side. 完成 checks login and VIP first, then renders the layout to a bitmap, saves
 * it, records it through dbHelper and opens ShareOcrActivity.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.CenterCropRoundCornerTransform;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.adapter.DataAdapter;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.entity.DataEntity;
import com.yc.ocr.event.CloseEvent;
import com.yc.ocr.utils.ColorMatrixUtils;
import com.yc.ocr.utils.SaveUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 身份证扫描结果保存
 */
public class CardSaveActivity extends SaveDbActivity {

    private ImageView front;
    private ImageView back;
    private String zm;
    private String bm;
    private View desc;
    private View layout;

    /**
     * Separate request codes tell onActivityResult which side came back from
     * PhotoCorrectOcrActivity.
     */
    private final int frontCode = 2203;
    private final int backCode = 2204;

    //滤镜图片
    private DataAdapter adapter;
    private RecyclerView rlv;
    private List<DataEntity> mData = new ArrayList<>();
    private CommonDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_card_ok);
        layout = findViewById(R.id.ll_card_ok);
        desc = findViewById(R.id.tv_card_save_desc);
        front = findViewById(R.id.iv_card_ok_front);
        back = findViewById(R.id.iv_card_ok_back);
        //滤镜图片
        rlv = findViewById(R.id.rlv_correct_save);
        rlv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        zm = getIntent().getStringExtra("zm");
        bm = getIntent().getStringExtra("bm");
        filletPhoto(zm, front, 5);
        filletPhoto(bm, back, 5);

        // Shown from 完成 when the user is logged in but not VIP; confirming opens VipActivity.
        dialog = new CommonDialog(this);
        dialog.setOk("立即开通");
        dialog.setCancel("残忍拒绝");
        dialog.setDesc("开通VIP解锁所有功能，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object object) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
    }

    /**
     * 图片圆角
     */
    public void filletPhoto(Object o, ImageView tv, int radius) {
        // o can be anything Glide can load; the callers here pass image paths.
        RequestOptions bitmapTransform = RequestOptions.bitmapTransform(
                new CenterCropRoundCornerTransform(DeviceUtils.dip2px(radius)))
                .placeholder(R.drawable.zwt)
                .error(R.drawable.error_img)
                .dontAnimate()
                .fitCenter();
        Glide.with(tv.getContext())
                .load(o)
                .thumbnail(0.5f)
                .apply(bitmapTransform)
                .into(tv);
    }

    @Override
    protected void initData() {
        setTitleText("身份证扫描");
        rightText.setText("完成");
        rightText.setOnClickListener(this);
        // Index 0 is the clear-filter icon. Each following entry reuses the front image zm as its
        // preview, one entry per matrix in ColorMatrixUtils.color.
        mData.add(new DataEntity(R.drawable.quxiaoxuanze, "图片滤镜"));
        for (int i = 0; i < ColorMatrixUtils.color.size(); i++) {
            mData.add(new DataEntity(zm, "图片滤镜"));
        }
        //滤镜添加
        adapter = new DataAdapter(this, mData);
        rlv.setAdapter(adapter);

        adapter.setRecyclerOnItemClickListener((ItemView, index) -> {
            // Entry i (i ≥ 1) applies matrix i-1: for example, tapping index 3 applies
            // color.get(2). Index 0 removes filters. The same filter always goes on both sides.
            adapter.index = index;
            if (index == 0) {
                front.clearColorFilter();
                back.clearColorFilter();
            } else {
                front.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(index - 1))));
                back.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(index - 1))));
            }
            // Full refresh after adapter.index changes, so every item is redrawn against the new
            // index.
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == frontCode && resultCode == RESULT_OK) {
            zm = data.getStringExtra("path");
            filletPhoto(zm, front, 5);
            // The strip is rebuilt because every filter preview shows zm. The back image is not
            // used in the strip, so a new back path needs no rebuild.
            mData.clear();
            mData.add(new DataEntity(R.drawable.quxiaoxuanze, "图片滤镜"));
            for (int i = 0; i < ColorMatrixUtils.color.size(); i++) {
                mData.add(new DataEntity(zm, "图片滤镜"));
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == backCode && resultCode == RESULT_OK) {
            bm = data.getStringExtra("path");
            filletPhoto(bm, back, 5);
        }
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.iv_card_ok_front:
                // Sends the current path, with class set to CardSaveActivity; the edited path
                // comes back under frontCode or backCode.
                Intent intent = new Intent(getApplicationContext(), PhotoCorrectOcrActivity.class);  //扫描正面
                intent.putExtra("class", "CardSaveActivity");
                intent.putExtra("path", zm);
                startActivityForResult(intent, frontCode);
                break;
            case R.id.iv_card_ok_back:
                Intent intent2 = new Intent(getApplicationContext(), PhotoCorrectOcrActivity.class); //扫描背面
                intent2.putExtra("class", "CardSaveActivity");
                intent2.putExtra("path", bm);
                startActivityForResult(intent2, backCode);
                break;
            case R.id.tv_title_right:  //完成
                // Checks run in order: a user who is not logged in gets LoginDialog, a logged-in
                // user without VIP gets the VIP dialog, and only a VIP user reaches the save.
                if (!SPUtils.isLogin()) {
                    new LoginDialog(this).myShow();
                } else if (!SPUtils.isVip()) {
                    dialog.myShow();
                } else {
                    showLoadLayout();
                    // The description is hidden before capture so it is left out of the rendered
                    // image, and it is shown again if saving fails.
                    desc.setVisibility(View.INVISIBLE);
                    Bitmap viewBp = BitmapUtils.getViewBp(layout);
                    // An empty returned path counts as failure.
                    String saveBitmap = SaveUtils.saveBitmap(viewBp);
                    if (!DataUtils.isEmpty(saveBitmap)) {
                        // Records the saved path, together with 1, through dbHelper from
                        // SaveDbActivity.
                        dbHelper.save(saveBitmap, 1);
                        Toaster.toast("保存成功");
                        removeLoadLayout();
                        Intent intent3 = new Intent(getApplicationContext(), ShareOcrActivity.class);
                        intent3.putExtra("photo", saveBitmap);
                        startActivity(intent3);
                        // Tells CardActivity to finish, so after this screen closes the flow does
                        // not return to image selection.
                        EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
                        finish();
                    } else {
                        removeLoadLayout();
                        desc.setVisibility(View.VISIBLE);
                        Toaster.toast("保存失败");
                    }
                }
                break;
        }
    }
}
