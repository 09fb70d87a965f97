/*
 * Shows a recognised source text and its translation, passed in as the "yw" and "fy" extras, in
 * two read-only fields. The title's right text opens ReadAloudActivity with the source text. The
 * copy buttons go through baseClick, which requires login and then VIP before copying either
 * field.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.dialog.LoginDialog;

public class TranslationOcrActivity extends BasisBaseActivity {

    private EditText fy, yw;
    private CommonDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_translation);

        yw = findViewById(R.id.et_translation_yw);
        fy = findViewById(R.id.et_translation_fy);

        yw.setText(getIntent().getStringExtra("yw"));
        fy.setText(getIntent().getStringExtra("fy"));

        // This upsell dialog is shown by baseClick to logged-in users without VIP; ok opens the
        // VIP screen.
        dialog = new CommonDialog(this);
        dialog.setOk("立即开通");
        dialog.setCancel("残忍拒绝");
        dialog.setDesc("开通VIP解锁所有功能，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
        // Removing the key listeners stops keyboard editing while the fields still display the
        // text.
        yw.setKeyListener(null);
        fy.setKeyListener(null);
    }


    @Override
    protected void initData() {
        setTitleText("拍照翻译");
        rightText.setText("转语音");
        // This listener is set directly rather than through baseClick, so reading aloud is not
        // gated by login or VIP.
        rightText.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), ReadAloudActivity.class);
            intent.putExtra("value", yw.getText().toString());
            startActivity(intent);
        });

    }

    @Override
    public void baseClick(View v) {
        // Every click routed here is checked for login first and then VIP, so both copy buttons
        // need both.
        if (!SPUtils.isLogin()) {
            new LoginDialog(this).myShow();
            return;
        }
        if (!SPUtils.isVip()) {
            dialog.myShow();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_translation_fy_fz:
                DataUtils.copy(fy.getText().toString());
                Toaster.toast("复制成功");
                break;
            case R.id.iv_translation_yw_fz:
                DataUtils.copy(yw.getText().toString());
                Toaster.toast("复制成功");
                break;
        }
    }
}
