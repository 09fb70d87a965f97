/*
 * Application singleton that exposes itself as a static Context and tracks the most recently
 * created or resumed activity through lifecycle callbacks. start launches intents from that
 * activity when one is known.
 */
package com.yc.basis.entrance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yc.basis.utils.Toaster;

/**
 * 基础 Application：保存全局 Context，并记录当前最上层的 Activity。
 */
public class MyApplication extends Application {

    private static MyApplication app;
    private static Activity top;

    /**
     * The static field is set in the constructor, so getContext works as soon as the application
     * object exists.
     */
    public MyApplication() {
        app = this;
        top = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                top = a;
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
                top = a;
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
                // Cleared only if the destroyed activity is still the tracked one, so destroying a
                // background activity does not drop the front one.
                if (top == a) top = null;
            }
        });
    }

    public static Context getContext() {
        return app;
    }

    public static String getToast(int resId) {
        return app.getString(resId);
    }

    /**
     * 从当前页面启动（没有页面时用 Application 并加 NEW_TASK）。
     */
    public static void start(Intent intent) {
        Context c = top != null ? top : app;
        // Starting from a non-activity context needs NEW_TASK. A failed start, such as when no app
        // handles the intent, only shows a toast.
        if (!(c instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (Exception e) {
            Toaster.toast("没有找到可以打开的应用");
        }
    }
}
