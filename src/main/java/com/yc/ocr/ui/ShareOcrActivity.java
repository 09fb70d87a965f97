/*
 * Shows a preview of a photo or video whose path arrives in the intent and shares that file on
 * tap. The "photo" extra is tried first; if it is empty, the "video" extra is used. Both cases
 * load the path through Glide with the same options, and the share button passes the path to
 * SystemShareUtils.
 */
package com.yc.ocr.ui;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.VideoUtil;
import com.yc.ocr.R;

public class ShareOcrActivity extends BasisBaseActivity {

    private ImageView photo;
    private String path;

    /**
     * Failed loads show error_img and the image shows zwt while loading; the image is fitted
     * inside the view without animation.
     */
    RequestOptions options = RequestOptions.errorOf(R.drawable.error_img).placeholder(R.drawable.zwt).dontAnimate().centerInside();


    @Override
    protected void initView() {
        setContentView(R.layout.activity_share);
        photo = findViewById(R.id.iv_share_photo);
        path = getIntent().getStringExtra("photo");
        if (!DataUtils.isEmpty(path)) {
            Glide.with(photo.getContext()).load(path).thumbnail(0.5f).apply(options).into(photo);
        } else {
            // path is overwritten here, so the share button later shares the video path.
            path = getIntent().getStringExtra("video");
            VideoUtil.getLocalVideoBitmap(path, bitmap -> {
                // The Glide load is posted to the UI thread because it starts from inside the
                // video utility's callback.
                runOnUiThread(() -> Glide.with(photo.getContext()).load(path).thumbnail(0.5f).apply(options).into(photo));
            });
        }
    }

    @Override
    protected void initData() {
        setTitleText("保存");
    }


    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                SystemShareUtils.shareFile(path);
                break;
        }
    }
}
