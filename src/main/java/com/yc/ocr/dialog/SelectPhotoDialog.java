/*
 * Bottom dialog with two choices: it closes, then the listener gets 1 for the album option or 2
 * for the camera option.
 */
package com.yc.ocr.dialog;

import android.content.Context;

import com.yc.ocr.R;

/**
 * 图片来源：1 相册（应用内选择），2 拍照
 */
public class SelectPhotoDialog extends OcrDialog {

    public SelectPhotoDialog(Context context) {
        super(context, R.layout.dialog_select_photo, true);
        findViewById(R.id.tv_dialog_photo_xc).setOnClickListener(v -> ok(1));
        findViewById(R.id.tv_dialog_photo_pz).setOnClickListener(v -> ok(2));
    }
}
