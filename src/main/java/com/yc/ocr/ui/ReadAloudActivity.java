/*
 * Turns typed text into speech and lets the user play it or save it as a WAV file. The text may be
 * prefilled from the "value" extra, and the rate and voice are chosen through RateDialog and
 * AnchorActivity. Synthesis uses inherited TtsBasisActivity members (synthesizer, saveListener,
 * speak, number, count). When its PCM output is finished, onSaveFinish converts it to WAV and
 * prepares the MediaPlayer. The content field remembers which text the current audio belongs to,
 * so repeated play or save reuses it. Changing the rate or voice clears it, forcing new synthesis.
 * isSave decides whether the prepared audio starts playing or is copied into the "audio" folder.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseDownloadCallBack;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.dialog.RateDialog;
import com.yc.ocr.entity.IconType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 语音朗读
 */
public class ReadAloudActivity extends TtsBasisActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private EditText msg;
    private ImageView bf;
    private ImageView userIcon;
    private TextView userName;
    /**
     * Request code matching the AnchorActivity result in onActivityResult.
     */
    private int code = 1101;
    private RateDialog dialog;
    private MediaPlayer player;
    private String path;
    private CommonDialog vipDialog;
    private CommonDialog outDialog;
    /**
     * Text the current audio was made from; "" means there is no reusable audio.
     */
    private String content = "";
    /**
     * Set true by the save button and false by the play button before synthesis starts; read in
     * onSaveFinish and onPrepared.
     */
    private boolean isSave = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_read_aloud);
        vipDialog = new CommonDialog(this);
        vipDialog.setDesc("非VIP用户转换的文字不能超过15个字，开通VIP无限转换哦。");
        vipDialog.setOk("前往开通");
        vipDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object msg) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
        outDialog = new CommonDialog(this);
        outDialog.setDesc("当前正在制作，退出编辑内容会情况哦~");
        outDialog.setOk("退出");
        outDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object msg) {
                super.ok(msg);
                finish();
            }
        });
        dialog = new RateDialog(this);
        // Acts only when the rate actually changes. It stops and rewinds playback and clears
        // content and path, so the next play or save synthesizes again.
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object msg) {
                int i = (int) msg;
                if (speakingRate != i) {
                    speakingRate = i;
                    content = "";
                    player.pause();
                    player.seekTo(0);
                    bf.setSelected(false);
                    path = "";
                }
            }
        });
        msg = findViewById(R.id.et_read_aloud);
        String value = getIntent().getStringExtra("value");
        if (!DataUtils.isEmpty(value)) {
            msg.setText(value);
            msg.setSelection(value.length());
        }
        userIcon = findViewById(R.id.iv_read_aloud_zb);
        userName = findViewById(R.id.tv_read_aloud_zb);
        bf = findViewById(R.id.iv_read_aloud_bf);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving with text entered asks for confirmation through outDialog first.
        if (DataUtils.isEmpty(msg)) {
            finish();
        } else {
            outDialog.myShow();
        }
    }

    /**
     * Runs once synthesis has written its PCM file, e.g. ".../x.pcm" is converted to ".../x.wav",
     * and path then points at the WAV.
     */
    @Override
    protected void onSaveFinish() {
        path = saveListener.getSavePath();
        String destPath = path.replaceAll(".pcm", ".wav");
        pcmToWavUtil.pcmToWav(path, destPath);
        path = destPath;
        // In the save flow the WAV is copied right away. The player is still prepared, but
        // onPrepared will not start playback.
        if (isSave) {
            rightSave();
        }
        // reset clears any earlier data source so the new file can be set and prepared
        // asynchronously; onPrepared fires when it is ready.
        try {
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        bf.setOnClickListener(this);
        setTitleText("语音朗读");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        // New or edited text is synthesized first and saved in onSaveFinish; unchanged text copies
        // the existing WAV straight away.
        rightText.setOnClickListener(v -> {
            if (DataUtils.isEmpty(msg)) {
                Toaster.toast("请先输入文字");
            } else if (synthesizer == null) {
                Toaster.toast("语音合成正在初始化，请稍后");
            } else if (!content.equals(msg.getText().toString())) {
                isSave = true;
                saveListener.initFile();
                saveKxAudio();
            } else {
                showLoadLayout();
                rightSave();
            }
        });
    }

    private void rightSave() {
        try {
            // The name is taken from the last "/" onward, e.g. "/x.wav" including the slash. The
            // callbacks clear the loading layout on both outcomes.
            File10Util.saveFile("audio", path.substring(path.lastIndexOf("/")), new FileInputStream(new File(path)), new BaseDownloadCallBack() {
                @Override
                public void failed() {
                    removeLoadLayout();
                    Toaster.toast("保存失败");
                }

                @Override
                public void progress(int progress) {

                }

                @Override
                public void success(String absolutePath) {
                    removeLoadLayout();
                    Toaster.toast("保存成功");
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            removeLoadLayout();
            Toaster.toast("保存失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new voice invalidates the audio in the same way a rate change does.
        if (requestCode == code) {
            if (resultCode == RESULT_OK) {
                //获取返回的数据
                iconType = (IconType) data.getSerializableExtra("IconType");
                userIcon.setImageResource(iconType.icon);
                userName.setText(iconType.name);
                content = "";
                player.pause();
                player.seekTo(0);
                bf.setSelected(false);
                path = "";
            }
        }
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.ll_read_aloud_ys:
                dialog.myShow();
                break;
            case R.id.ll_read_aloud_zb:
                startActivityForResult(new Intent(getApplicationContext(), AnchorActivity.class), code);
                break;
            case R.id.iv_read_aloud_bf:
                if (DataUtils.isEmpty(msg)) {
                    Toaster.toast("请先输入文字");
                } else if (synthesizer == null) {
                    Toaster.toast("语音合成正在初始化，请稍后");
                } else if (!content.equals(msg.getText().toString())) {
                    isSave = false;
                    saveListener.initFile();
                    saveKxAudio();
                    break;
                } else {
                    // Same text: the button's selected state toggles between play and pause of the
                    // prepared audio.
                    bf.setSelected(!bf.isSelected());
                    if (bf.isSelected()) {
                        player.start();
                    } else {
                        player.pause();
                    }
                }

                break;
        }
    }

    private void saveKxAudio() {
        // Login is required. Non-VIP users are limited to fewer than 15 characters, e.g. 14 passes
        // and 15 shows the VIP dialog.
        if (!SPUtils.isLogin()) {
            new LoginDialog(this).myShow();
        } else if (!SPUtils.isVip() && msg.getText().toString().length() >= 15) {
            vipDialog.myShow();
        } else {
            showLoadLayout();
            String zh = msg.getText().toString();
            content = zh;
            boolean isSubstring = true;
            // number is reset and count ends up equal to the number of speak calls. E.g. 120
            // characters are spoken as 50, 50 and 20, leaving count at 3.
            number = 0;
            count = 0;
            // text is spoken in chunks of at most 50 characters
            while (isSubstring) {
                count++;
                isSubstring = zh.length() > 50;
                if (isSubstring) {
                    speak(zh.substring(0, 50));
                    zh = zh.substring(50);
                } else {
                    speak(zh);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the native player before the base class tears down the rest.
        player.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        bf.setSelected(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MyLog.i("播放错误  ");
        removeLoadLayout();
        bf.setSelected(false);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only the play flow starts automatically; in the save flow the loading layout is removed
        // by rightSave's callbacks instead.
        if (!isSave) {
            player.start();
            bf.setSelected(true);
            removeLoadLayout();
        }
    }
}
