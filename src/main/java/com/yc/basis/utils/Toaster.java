/*
 * Shows short toasts with the application context from any thread, checks connectivity, and picks
 * one of two string resources for HTTP errors.
 */
package com.yc.basis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yc.basis.R;
import com.yc.basis.entrance.MyApplication;

public class Toaster {

    /**
     * A single main-looper handler shared by every call from a background thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // 任意线程可调用
    public static void toast(String msg) {
        // Null or empty messages show nothing.
        if (DataUtils.isEmpty(msg)) return;
        Runnable show = () -> Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else handler.post(show);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service or no active network both count as disconnected.
        return info != null && info.isConnected();
    }

    // code 0：没有网络；其他：请求出错
    public static void showHttp(int code, boolean show) {
        if (show) toast(MyApplication.getToast(code == 0 ? R.string.toast_base_1 : R.string.toast_base_2));
    }
}
