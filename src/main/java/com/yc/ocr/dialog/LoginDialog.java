/*
 * Centred dialog whose confirm button dismisses it and opens LoginActivity.
 */
package com.yc.ocr.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yc.ocr.R;
import com.yc.ocr.ui.LoginActivity;

/**
 * 登录方式选择：手机号登录
 */
public class LoginDialog extends OcrDialog {

    public LoginDialog(Context context) {
        super(context, R.layout.dialog_login, false);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(context, LoginActivity.class);
            // A non-Activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
