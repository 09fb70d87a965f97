/*
 * Report dialog whose ok button refuses to close until a reason in the radio group is checked.
 * Once a reason is checked, ok clears the choice, dismisses the dialog and shows a thank-you
 * toast.
 */
package com.yc.basis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.RadioGroup;

import com.yc.basis.R;
import com.yc.basis.utils.Toaster;

/**
 * 举报：选择原因后提交，感谢用户反馈。
 */
public class ReportDialog extends Dialog {

    public ReportDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.basis_dialog_report);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RadioGroup reasons = findViewById(R.id.rg_report);
        findViewById(R.id.tv_report_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_report_ok).setOnClickListener(v -> {
            // RadioGroup returns -1 when nothing is checked.
            if (reasons.getCheckedRadioButtonId() == -1) {
                Toaster.toast("请选择举报原因");
                return;
            }
            // Clearing the check means the next show of the same dialog starts with no reason
            // selected.
            reasons.clearCheck();
            dismiss();
            Toaster.toast("感谢您的反馈，我们会尽快核实处理");
        });
    }

    public void myShow() {
        show();
    }
}
