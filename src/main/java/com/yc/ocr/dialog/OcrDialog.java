/*
 * Base for this package's dialogs. The constructor sets the layout, a transparent window
 * background and the width: full width at the bottom, or four fifths of the screen centred.
 * Subclasses report results through ok(), which dismisses the dialog before calling the listener.
 */
package com.yc.ocr.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yc.basis.dialog.BaseDialogListener;
import com.yc.ocr.R;

/**
 * 本包对话框的共同部分：无标题、透明窗口背景、"取消"按钮（tv_dialog_cancel）关闭、监听器与 myShow
 */
public abstract class OcrDialog extends Dialog {
    protected BaseDialogListener listener;
    private final Context context;

    protected OcrDialog(Context context, int layout, boolean bottom) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width comes from the screen, e.g. 1080 px gives 864 px for a centred dialog; the
        // height wraps the content.
        window.setLayout(bottom ? width : width * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        if (bottom) window.setGravity(Gravity.BOTTOM);
        View cancel = findViewById(R.id.tv_dialog_cancel);
        // Layouts without tv_dialog_cancel are allowed.
        if (cancel != null) cancel.setOnClickListener(v -> dismiss());
    }

    public void setBaseDialogListener(BaseDialogListener listener) {
        this.listener = listener;
    }

    public void myShow() {
        // Showing is skipped while the Activity is finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        show();
    }

    // 关闭并把结果交给监听器
    protected void ok(Object o) {
        dismiss();
        if (listener != null) listener.ok(o);
    }
}
