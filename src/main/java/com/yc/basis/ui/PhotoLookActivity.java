/*
 * Shows the image from the "path" extra full screen on black, in an ImageView built in code and
 * loaded through GlideUtil. Tapping the image closes the screen.
 */
package com.yc.basis.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.GlideUtil;

/**
 * 全屏看图（extra "path"），点击图片关闭。
 */
public class PhotoLookActivity extends BasisBaseActivity {

    @Override
    protected void initView() {
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(Color.BLACK);
        iv.setOnClickListener(v -> finish());
        setContentView(iv);
        GlideUtil.loadImage(getIntent().getStringExtra("path"), iv);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void baseClick(View v) {
    }
}
