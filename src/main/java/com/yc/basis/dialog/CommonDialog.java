/*
 * Confirmation dialog with a description and ok and cancel buttons. Each button dismisses the
 * dialog and then calls the matching method of baseDialogListener, if one is set, with null. The
 * texts can be changed through the setters before or after showing.
 */
package com.yc.basis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.yc.basis.R;

/**
 * 通用确认弹窗：描述 + 取消/确定，显示后也可修改文字。
 */
public class CommonDialog extends Dialog {

    public BaseDialogListener baseDialogListener;
    private final TextView tvDesc, tvOk, tvCancel;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.basis_dialog_common);
        // Transparent window background, so only the layout's own shape is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvDesc = findViewById(R.id.tv_common_desc);
        tvOk = findViewById(R.id.tv_common_ok);
        tvCancel = findViewById(R.id.tv_common_cancel);
        // dismiss runs before the callback, so a callback that shows this dialog again is not
        // undone by it.
        tvOk.setOnClickListener(v -> {
            dismiss();
            if (baseDialogListener != null) baseDialogListener.ok(null);
        });
        tvCancel.setOnClickListener(v -> {
            dismiss();
            if (baseDialogListener != null) baseDialogListener.cancel(null);
        });
    }

    public void setDesc(String desc) {
        tvDesc.setText(desc);
    }

    public void setOk(String ok) {
        tvOk.setText(ok);
    }

    public void setCancel(String cancel) {
        tvCancel.setText(cancel);
    }

    public void setBaseDialogListener(BaseDialogListener listener) {
        baseDialogListener = listener;
    }

    public void myShow() {
        show();
    }
}
