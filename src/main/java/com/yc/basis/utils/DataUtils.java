/*
 * Small static helpers for empty checks, the clipboard, date formatting, two-decimal rounding and
 * the currency sign. Where a context is needed they use the application context from
 * MyApplication.
 */
package com.yc.basis.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.yc.basis.entrance.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(TextView tv) {
        // Whitespace-only text counts as empty here, unlike the String overload, which does not
        // trim.
        return tv == null || tv.getText().toString().trim().length() == 0;
    }

    // 复制到剪贴板
    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) MyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String timeToData(long time, String pattern) {
        // A new SimpleDateFormat is built on each call, so no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    // 保留两位小数
    public static double roundDouble(double d) {
        // Rounds at the hundredths; 1.2345 becomes 123.45, rounds to 123, and returns 1.23.
        return Math.round(d * 100) / 100.0;
    }

    public static String getYuan() {
        return "¥";
    }
}
