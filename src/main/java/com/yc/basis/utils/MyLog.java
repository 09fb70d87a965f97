/*
 * Logs at four levels under one fixed tag; String.valueOf turns a null message into the text
 * "null" before it reaches Log.
 */
package com.yc.basis.utils;

import android.util.Log;

public class MyLog {

    private static final String TAG = "basis";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
