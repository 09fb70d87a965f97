/*
 * Hold-to-talk speech recognition. Touching the record button passes three gates in order (audio
 * permission, login, and a one-free-use limit for non-VIP users) before pressing starts the shared
 * AudioRecorder and a 59-second counter. Sliding off, lifting, cancelling or the counter expiring
 * all funnel into setLayoutGone, which stops recording. Recordings held for at least 1.5 s lead to
 * a confirmation dialog, whose ok sends the stream to BaiDuUtils2.AudioToTxt and appends the
 * returned text to the edit box. Each successful conversion is saved under the "one" counter that
 * the free-use gate reads.
 */
package com.yc.ocr.ui;

import android.Manifest;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.HttpBaiDu.BaiDuUtils2;
import com.yc.ocr.R;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.utils.AudioRecorder;

import java.io.ByteArrayOutputStream;

public class SpeechTextActivity extends BasisBaseActivity {

    private View layout;
    private EditText msg;
    private CountDownTimer timer;
    private TextView time;
    /**
     * This request code is passed to PermissionUtils with the audio permission request.
     */
    private int code = 1104;
    private int[] location;
    private CommonDialog dialog;
    private AudioRecorder audioRecorder;
    private long startTime;
    private CommonDialog vipDialog;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_speech_text);
        // This dialog is shown when a non-VIP user who already has a saved conversion tries to
        // record again; ok opens the VIP screen.
        vipDialog = new CommonDialog(this);
        vipDialog.setDesc("非VIP用户并且已经免费使用一次转换功能了，开通VIP无限转换哦。");
        vipDialog.setOk("前往开通");
        vipDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }

        });

        dialog = new CommonDialog(this);
        dialog.setDesc("是否把录音转成文字？");
        dialog.setOk("转换");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                // A null stream means nothing was captured, so no request is sent.
                ByteArrayOutputStream record = audioRecorder.getStream();
                if (record == null) {
                    Toaster.toast("没有录到语音哦");
                    return;
                }
                showLoadLayout();
                BaiDuUtils2.AudioToTxt(record, new BaseHttpListener() {
                    @Override
                    public void success(Object data) {
                        // Marking the "one" counter is what later makes the gate in the touch
                        // listener block non-VIP users.
                        SPUtils.saveNumber("one");
                        // The append runs through the EditText's post so it happens on the UI
                        // thread; it adds to the existing text and moves the cursor to the end.
                        msg.post(() -> {
                            String str = msg.getText().toString();
                            msg.setText(str + (String) data);
                            msg.setSelection(msg.getText().toString().length());
                        });

                        removeLoadLayout();
                    }

                    @Override
                    public void error(String msg) {
                        removeLoadLayout();
                    }
                });
            }
        });

        time = findViewById(R.id.tv_two_time);
        layout = findViewById(R.id.fl_two_qt);
        msg = findViewById(R.id.et_speech_text_msg);


        audioRecorder = AudioRecorder.getInstance();
    }


    @Override
    protected void initData() {
        setTitleText("语音转文字");
        findViewById(R.id.iv_speech_text_fz).setOnClickListener(this);
        findViewById(R.id.iv_speech_text_sb).setOnTouchListener((view, event) -> {
            // Returning false leaves the gesture unconsumed when the permission is missing or the
            // user is not logged in, so no recording starts.
            if (!PermissionUtils.isPermission(SpeechTextActivity.this, "该操作需要录音权限，用于语音转文字功能", new String[]{Manifest.permission.RECORD_AUDIO}, code)) {
                return false;
            }
            if (!SPUtils.isLogin()) {
                new LoginDialog(this).myShow();
                return false;
            }
            // Non-VIP users who have already converted once get the VIP dialog instead of a
            // recording; returning true swallows the touch.
            if (SPUtils.getNumber("one") > 0 && !SPUtils.isVip()) {
                vipDialog.myShow();
                return true;
            }
            // The button's screen position is captured on each press that passes the gates and
            // reused for its moves.
            if (location == null || event.getAction() == MotionEvent.ACTION_DOWN) {
                location = new int[2];
                view.getLocationOnScreen(location);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The raw screen coordinates are tested against the button's on-screen
                    // rectangle, so recording starts only when the press lands on the button
                    // itself.
                    if ((event.getRawX() >= location[0] && event.getRawX() <= location[0] + view.getWidth()) && (event.getRawY() >= location[1] && event.getRawY() <= location[1] + view.getHeight())) {
                        startTime = System.currentTimeMillis();
                        layout.setVisibility(View.VISIBLE);
                        audioRecorder.startRecord();
                        setTimer();
                    }
                    // Consuming ACTION_DOWN is what makes Android deliver the following MOVE, UP
                    // and CANCEL events to this listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // finger still over the button: keep recording
                    if ((event.getRawX() >= location[0] && event.getRawX() <= location[0] + view.getWidth()) && (event.getRawY() >= location[1] && event.getRawY() <= location[1] + view.getHeight())) {
                        return true;
                    }
                    // Dragging outside the button ends the recording as if the finger were lifted.
                    setLayoutGone();
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setLayoutGone();
                    return true;
            }
            return true;
        });
    }


    private void setTimer() {
        if (timer != null) {
            timer.cancel();
        }
        time.setText("1s");
        // The counter runs for 59 s with one-second ticks; onTick shows roughly elapsed seconds,
        // for example 49000 ms left gives 60 - 49 - 1 = 10, so "10s".
        timer = new CountDownTimer(59000, 1000) {
            @Override
            public void onTick(long l) {
                time.setText((60 - l / 1000 - 1) + "s");
            }

            @Override
            public void onFinish() {
                // When the counter runs out, the recording ends through the same path as a lift.
                setLayoutGone();
            }
        };
        timer.start();
    }



    private void setLayoutGone() {
        // 没有在录音（已经松开或滑出）就不再处理
        if (layout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        audioRecorder.stopRecord();
        layout.setVisibility(View.GONE);
        // Recordings shorter than 1500 ms are dropped with a hint, and the conversion dialog is
        // not shown.
        if (System.currentTimeMillis() - startTime < 1500) {
            Toaster.toast("请长按说话");
            return ;
        }
        dialog.myShow();

    }

    @Override
    public void baseClick(View v) {
        // Copying has no login or VIP check here.
        if (v.getId() == R.id.iv_speech_text_fz) {
            DataUtils.copy(msg.getText().toString());
            Toaster.toast("复制成功");
        }
    }

    @Override
    protected void onDestroy() {
        // Stop the countdown and release the recorder before the base class tears down.
        if (timer != null) {
            timer.cancel();
        }
        audioRecorder.release();
        super.onDestroy();
    }


}
