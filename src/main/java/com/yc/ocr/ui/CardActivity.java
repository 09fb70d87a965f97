/*
 * Collects front and back ID-card images and forwards them to CardSaveActivity. Each side's button
 * checks camera permission and opens CameraActivity with type 1 or 2 under its own request code.
 * onActivityResult stores the returned path in zm or bm and shows a rounded preview. 下一步 proceeds
 * only when both paths are set, and a CloseEvent flagged 关闭图片选择界面 finishes this screen.
 */
package com.yc.ocr.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.CenterCropRoundCornerTransform;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.event.CloseEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 身份证扫描
 */
public class CardActivity extends BasisBaseActivity {

    private ImageView front;
    private ImageView back;
    private String zm;
    private String bm;

    private final int code = 2203;

    private final int frontCode = 2201;
    private final int backCode = 2202;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_card);
        front = findViewById(R.id.iv_card_front);
        back = findViewById(R.id.iv_card_back);
    }

    @Override
    protected void initData() {
        setTitleText("身份证扫描");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("下一步");
        rightText.setOnClickListener(this);
    }

    /**
     * Shared by both previews: centre-crop with 5dp rounded corners, a placeholder while loading,
     * an error image on failure, and no animation.
     */
    RequestOptions options = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(DeviceUtils.dip2px(5)))
            .error(R.drawable.error_img)
            .placeholder(R.drawable.zwt)
            .dontAnimate();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent, but the request codes differ, so each result updates at
        // most one side. Choosing a side again replaces its earlier path.
        if (requestCode == frontCode && resultCode == RESULT_OK) {
            zm = data.getStringExtra("path");
            // thumbnail(0.5f) shows a half-size version of the same image first.
            Glide.with(front.getContext())
                    .load(zm)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(front);
        }
        if (requestCode == backCode && resultCode == RESULT_OK) {
            bm = data.getStringExtra("path");
            Glide.with(back.getContext())
                    .load(bm)
                    .thumbnail(0.5f)
                    .apply(options)
                    .into(back);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //收到关闭事件时关闭界面
    public void onEventMainThread(CloseEvent event) {
        // Only this flag closes the screen. CardSaveActivity posts it after a successful save, so
        // the user does not come back to this selection step.
        if ("关闭图片选择界面".equals(event.flag)) {
            finish();
        }
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_card_front:
                // The camera opens only if isPermission returns true; otherwise nothing is
                // launched on this tap.
                if (PermissionUtils.isPermission(this, "该操作需要相机权限，用于拍照并获取图片", new String[]{Manifest.permission.CAMERA}, code)) {
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, frontCode);
                }
                break;
            case R.id.tv_card_back:
                if (PermissionUtils.isPermission(this, "该操作需要相机权限，用于拍照并获取图片", new String[]{Manifest.permission.CAMERA}, code)) {
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, backCode);
                }
                break;
            case R.id.tv_title_right:  //下一步
                // Both paths are required. For example, with only the front taken, bm is still
                // null and a toast asks for pictures instead.
                if (!DataUtils.isEmpty(zm) && !DataUtils.isEmpty(bm)) {
                    Intent intent = new Intent(getApplicationContext(), CardSaveActivity.class);
                    intent.putExtra("zm", zm);
                    intent.putExtra("bm", bm);
                    startActivity(intent);
                } else {
                    Toaster.toast("请先选择图片");
                }
                break;
        }
    }
}
