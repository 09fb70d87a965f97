/*
 * Shows the recognised text from "value" in a read-only EditText, titled from "title". The right
 * title button sends the text to ReadAloudActivity and finishes. baseClick copies the text only
 * for logged-in VIP users, otherwise it shows a login dialog or a VIP dialog whose ok opens
 * VipActivity.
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

public class IdentifyOcrOkActivity extends BasisBaseActivity {


    private EditText tv;
    private CommonDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify_ok);
        tv = findViewById(R.id.et_identify_ok_value);
        tv.setText(getIntent().getStringExtra("value"));
        dialog = new CommonDialog(this);
        dialog.setOk("立即开通");
        dialog.setCancel("残忍拒绝");
        dialog.setDesc("开通VIP解锁所有功能，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object s) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
        // Removing the key listener blocks typing into the field.
        tv.setKeyListener(null);
    }

    @Override
    protected void initData() {
        setTitleText(getIntent().getStringExtra("title"));
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("转语音");
        rightText.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ReadAloudActivity.class);
            intent.putExtra("value", tv.getText().toString());
            startActivity(intent);
            finish();
        });
    }


    @Override
    public void baseClick(View v) {
        // Login is checked before VIP, so a logged-out user sees only the login dialog.
        if (!SPUtils.isLogin()) {
            new LoginDialog(this).myShow();
            return;
        }
        if (!SPUtils.isVip()) {
            dialog.myShow();
            return;
        }
        DataUtils.copy(tv.getText().toString());
        Toaster.toast("复制成功");
    }
}
