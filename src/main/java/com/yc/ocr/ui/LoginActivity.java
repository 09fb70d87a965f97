/*
 * Phone-number login screen with an SMS code and an agreement checkbox, drawn as a left drawable
 * on the agreement text. Sending a code requires an 11-character number, and only after the server
 * accepts it does a 60-second countdown disable the send button. Logging in requires an
 * 11-character phone, a 6-character code and the agreement flag stored in SPUtils. initData resets
 * that flag to false each time and the tv_login_xy click toggles it. Two clickable spans inside
 * the agreement text open the user agreement and the privacy policy through BasisInfo.
 */
package com.yc.ocr.ui;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.utils.DrawableUtil;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;

//登录类
public class LoginActivity extends BasisBaseActivity {
    private EditText phone, yzm;
    private TextView send, xy;
    private CountDownTimer timer;
    /**
     * initData finds the two link ranges by indexOf, so desc and desc2 must appear verbatim inside
     * value.
     */
    private String value, desc = "用户协议", desc2 = "隐私政策";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        phone = findViewById(R.id.et_login_phone);
        yzm = findViewById(R.id.et_login_yzm);
        send = findViewById(R.id.tv_login_send);
        xy = findViewById(R.id.tv_login_xy);
        value = "我已阅读并同意" + getString(R.string.app_name) + desc + "与" + desc2;
        send.setOnClickListener(this);
        xy.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // a and b are the start offsets of the two link texts, each 4 characters long, so each
        // span covers [a, a+4) and [b, b+4). indexOf returns the first match, so an earlier
        // occurrence of the same text in the app name would take the span.
        int a = value.indexOf(desc), b = value.indexOf(desc2);
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A disabled view does not run its click listener, so disabling xy for 200 ms
                // keeps the agreement toggle from also firing on the tap meant for the link.
                xy.setEnabled(false);
                BasisInfo.startXY();
                xy.postDelayed(() -> xy.setEnabled(true), 200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super also skips the default link colour; the colour
                // comes from the ForegroundColorSpan set below.
                ds.setUnderlineText(false);//去下划线
            }
        }, a, a + desc.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                xy.setEnabled(false);
                BasisInfo.startZC();
                xy.postDelayed(() -> xy.setEnabled(true), 200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去下划线
            }
        }, b, b + desc2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.main_color)), a, a + desc.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.main_color)), b, b + desc2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        xy.setText(spannableString);
        // A transparent highlight means a tapped span leaves no pressed colour behind.
        xy.setHighlightColor(getResources().getColor(R.color.color_00000000));
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // would not respond.
        xy.setMovementMethod(LinkMovementMethod.getInstance());
        //每次进入登录页都重置为未同意协议
        SPUtils.setAgree(false);

        // Picks the icon from the stored flag, which was just set to false above.
        if (SPUtils.getAgree()) {
            DrawableUtil.drawableLeft(xy, R.drawable.login_y);
        } else DrawableUtil.drawableLeft(xy, R.drawable.login_n);
    }

    /**
     * Counts down 60 000 ms in 1 s ticks and shows the whole seconds left; for example, 59 500 ms
     * left shows "59S". The button stays disabled until onFinish restores "获取". Each call stores a
     * new timer in the field.
     */
    private void time() {
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                send.setEnabled(false);
                send.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                send.setEnabled(true);
                send.setText("获取");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from touching the send view after the activity is gone; timer stays null if
        // no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_send:
                // Only the length is checked, so any 11 characters pass.
                if (phone.getText().toString().length() != 11) {
                    Toaster.toast("请输入正确的手机号");
                    return;
                }
                // The loading overlay is removed in both the success and the error callback.
                showLoadLayout();
                HttpCommon.sms(phone.getText().toString(), new BaseHttpListener() {
                    @Override
                    public void success(Object o) {
                        time();
                        Toaster.toast("发送成功");
                        removeLoadLayout();
                    }

                    @Override
                    public void error(String msg) {
                        removeLoadLayout();
                    }
                });
                break;
            case R.id.tv_login_dl:
                if (phone.getText().toString().length() != 11) {
                    Toaster.toast("请输入正确的手机号");
                    return;
                }
                if (yzm.getText().toString().length() != 6) {
                    Toaster.toast("请输入正确的验证码");
                    return;
                }
                // The agreement is checked last, after both inputs pass.
                if (!SPUtils.getAgree()) {
                    Toaster.toast("请先阅读和同意协议");
                    return;
                }
                showLoadLayout();
                HttpCommon.mobileLogin(phone.getText().toString(), yzm.getText().toString(), new BaseHttpListener() {
                    @Override
                    public void success(Object o) {
                        Toaster.toast("登录成功");
                        // The screen finishes on success; on error it stays so the user can retry.
                        finish();
                        removeLoadLayout();
                    }

                    @Override
                    public void error(String msg) {
                        removeLoadLayout();
                    }
                });
                break;
            // Updates the icon and the stored flag together so the icon always matches what
            // baseClick later reads.
            case R.id.tv_login_xy:
                if (SPUtils.getAgree()) {
                    DrawableUtil.drawableLeft(xy, R.drawable.login_n);
                    SPUtils.setAgree(false);
                } else {
                    DrawableUtil.drawableLeft(xy, R.drawable.login_y);
                    SPUtils.setAgree(true);
                }
                break;
        }
    }
}
