/*
 * Centred dialog with a title and one text field. setData() fills it and shows it. The confirm
 * button passes the current text to OcrDialog.ok(), which dismisses the dialog and then calls the
 * listener.
 */
package com.yc.ocr.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.ocr.R;

/**
 * 输入框对话框，确定时把输入的文字（String）交给监听器
 */
public class EditCommonDialog extends OcrDialog {
    private final TextView title, okView;
    private final EditText edit;

    public EditCommonDialog(Context context) {
        super(context, R.layout.dialog_edit_common, false);
        title = findViewById(R.id.tv_dialog_title);
        edit = findViewById(R.id.et_dialog_edit);
        okView = findViewById(R.id.tv_dialog_ok);
        okView.setOnClickListener(v -> ok(edit.getText().toString()));
    }

    // 设置按钮文字、标题、初始文字，并显示
    public void setData(String ok, String title, String text) {
        okView.setText(ok);
        this.title.setText(title);
        edit.setText(text);
        // Puts the cursor at the end of the prefilled text.
        edit.setSelection(edit.length());
        myShow();
    }
}
