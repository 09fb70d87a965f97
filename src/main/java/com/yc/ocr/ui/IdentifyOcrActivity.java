/*
 * Shows the photo from "path" under a repeating scan-line animation while it is sent for
 * recognition. "type" 1 recognises text, 2 recognises text and then translates it to "en", and any
 * other value does table recognition. Text results open IdentifyOcrOkActivity. Translations open
 * TranslationOcrActivity with the original and the translated text. Table results are a URL that
 * is downloaded as an .xls file and opened in WebLookFileOcrActivity. Each callback calls cancel
 * to stop the animation, and each success path finishes this screen.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.file.BaseUpProgressCallBack;
import com.yc.basis.http.file.OkHttpFileManager;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.HttpBaiDu.BaiDuUtils;
import com.yc.ocr.R;

public class IdentifyOcrActivity extends BasisBaseActivity {

    private ImageView icon;
    private ImageView dh;

    private int type;
    private String path;
    /**
     * Glide shows the placeholder while loading and the error image on failure, with no
     * transition.
     */
    private RequestOptions options = RequestOptions.errorOf(R.drawable.error_img)
            .placeholder(R.drawable.zwt)
            .dontAnimate();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify);
        type = getIntent().getIntExtra("type", 1);
        icon = findViewById(R.id.iv_identify_icon);
        dh = findViewById(R.id.iv_identify_dh);
        path = getIntent().getStringExtra("path");
        // thumbnail(0.5f) shows a half-size load first, then the full image.
        Glide.with(icon.getContext())
                .load(path)
                .thumbnail(0.5f)
                .apply(options)
                .into(icon);
        // Moves the scan line down from 160dp above the top, less the status bar height, to 40dp
        // above the screen bottom over 3 seconds, repeating forever.
        Animation animation = new TranslateAnimation(0, 0, -DeviceUtils.dip2px(160) + StatusBarUtil.getStatusBarHeight(this), DeviceUtils.getScreenHeight() - DeviceUtils.dip2px(40));
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        dh.setAnimation(animation);
        animation.startNow();

    }

    @Override
    protected void initData() {
        if (type == 1) {
            setTitleText("文字识别");
        } else if (type == 2) {
            setTitleText("拍照翻译");
        } else {
            setTitleText("表格识别");
        }

        if (type == 1 || type == 2) {
            // The success value is the recognised text as a String.
            BaiDuUtils.ImageToTxt(path, new BaseHttpListener() {
                @Override
                public void success(Object s) {
                    if (type == 1) {
                        cancel();
                        startIdentifyOkActivity((String) s, "文字识别");
                    } else if (type == 2) {
                        // The recognised text s is captured and passed on as "yw", with the
                        // translation as "fy".
                        BaiDuUtils.translation((String) s, "en", new BaseHttpListener() {
                            @Override
                            public void success(Object o) {
                                cancel();
                                Intent intent = new Intent(getApplicationContext(), TranslationOcrActivity.class);
                                intent.putExtra("yw", (String) s);
                                intent.putExtra("fy", (String) o);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void error(String msg) {
                                Toaster.toast(msg);
                                cancel();
                            }

                        });

                    }
                }

                @Override
                public void error(String msg) {
                    Toaster.toast(msg);
                    cancel();
                }
            });


        } else {
            // No cancel on success here: the animation keeps running through the download until
            // its callback.
            BaiDuUtils.fromIdentify(path, new BaseHttpListener() {
                @Override
                public void success(Object s) {
                    downLoad((String) s);
                }

                @Override
                public void error(String msg) {
                    cancel();
                    Toaster.toast(msg);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same tag given to downFile, so leaving the screen cancels a pending download.
        OkHttpFileManager.getInstance().cancelTag("12321");
        cancel();
        super.onDestroy();
    }

    private void downLoad(String url) {

        // The file name is the current time in the pattern yyyy-MM-dd HH_mm_ss plus ".xls". The
        // success value is cast to a String path and handed to the viewer.
        OkHttpFileManager.getInstance().downFile(url, "12321", "file", DataUtils.timeToData(System.currentTimeMillis(), "yyyy-MM-dd HH_mm_ss") + ".xls", true, new BaseUpProgressCallBack() {
            @Override
            public void success(Object o) {
                cancel();

                startWebLookFileActivity((String) o);
            }

            @Override
            public void failed(String s) {
                Toaster.toast(s);
                cancel();
                MyLog.e("下载失败  ");
            }

            @Override
            public void onRequestProgress(String key, long pro, long total, boolean done) {
                MyLog.v("下载中  " + pro);
            }
        });
    }

    /**
     * Any exception from stopping the animation is swallowed, so cancel can run from a callback
     * and again from onDestroy.
     */
    private void cancel() {
        try {
            dh.getAnimation().cancel();
        } catch (Exception e) {

        }
    }


    @Override
    public void baseClick(View v) {

    }

    /**
     * Finishing removes this scanning screen from the back stack.
     */
    private void startIdentifyOkActivity(String value, String title) {
        Intent intent = new Intent(getApplicationContext(), IdentifyOcrOkActivity.class);
        intent.putExtra("value", value);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }

    private void startWebLookFileActivity(String path) {
        Intent intent = new Intent(getApplicationContext(), WebLookFileOcrActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
        finish();
    }

}
