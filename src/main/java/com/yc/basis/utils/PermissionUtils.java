/*
 * Checks runtime permissions against the Activity and, if any is missing, shows the reason as a
 * toast and asks the Activity to request the whole array.
 */
package com.yc.basis.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * 已全部授权返回 true；否则提示原因并通过 Activity 申请（结果回到 onRequestPermissionsResult），返回 false。
     */
    public static boolean isPermission(Activity activity, String reason, String[] permissions, int requestCode) {
        if (verificationPermission(activity, permissions)) return true;
        Toaster.toast(reason);
        activity.requestPermissions(permissions, requestCode);
        return false;
    }

    public static boolean verificationPermission(Activity activity, String[] permissions) {
        for (String p : permissions) {
            // Stops at the first permission not granted; an empty array counts as fully granted.
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
