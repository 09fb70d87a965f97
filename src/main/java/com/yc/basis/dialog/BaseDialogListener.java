/*
 * Dialog callbacks with empty defaults, so callers override only ok or cancel.
 */
package com.yc.basis.dialog;

/**
 * 弹窗回调，按需重写。
 */
public class BaseDialogListener {

    public void ok(Object o) {
    }

    public void cancel(Object o) {
    }
}
