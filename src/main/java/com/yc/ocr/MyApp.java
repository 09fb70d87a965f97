/*
 * Application subclass that stores itself in a static context as early as attachBaseContext, for
 * code that has no Context of its own.
 */
package com.yc.ocr;

import android.content.Context;

import com.yc.basis.entrance.MyApplication;

/**
 * 应用入口。context 在任何 Activity 创建之前就已设置（SaveDbActivity 的构造方法会用到）。
 */
public class MyApp extends MyApplication {
    public static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }
}
