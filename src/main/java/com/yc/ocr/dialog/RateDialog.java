/*
 * Speech rate picker: a SeekBar with a live label. Confirm stores the value and passes it to the
 * listener as an Integer. myShow() puts the stored value back on the bar each time, so a drag
 * followed by cancel is discarded.
 */
package com.yc.ocr.dialog;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yc.ocr.R;

/**
 * 语速选择（0-15，默认 5），确定时交出 Integer
 */
public class RateDialog extends OcrDialog {
    /**
     * The last confirmed rate, starting at 5; kept only for the life of this dialog object.
     */
    private int rate = 5;
    private final SeekBar bar;

    public RateDialog(Context context) {
        super(context, R.layout.dialog_rate, false);
        TextView value = findViewById(R.id.tv_dialog_rate_value);
        bar = findViewById(R.id.sb_dialog_rate);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText("语速：" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bar.setProgress(rate);
        value.setText("语速：" + rate);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(v -> {
            rate = bar.getProgress();
            ok(rate);
        });
    }

    @Override
    public void myShow() {
        bar.setProgress(rate);
        super.myShow();
    }
}
