/*
 * Wraps one private SharedPreferences file named basis holding the token, the user as JSON, the
 * agreement flag, the ad switch and per-key counters. Login means a non-empty token. Membership
 * also needs a stored user whose time is later than now, and logout removes both token and user.
 * Writes use apply, so later reads see them at once while the disk write happens asynchronously.
 */
package com.yc.basis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.basis.entity.User;
import com.yc.basis.entrance.MyApplication;

import org.json.JSONObject;

/**
 * 本地保存：登录 token、用户、协议勾选、免广告开关、次数。
 */
public class SPUtils {

    private static SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences("basis", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return sp().getString("token", "");
    }

    public static void setToken(String token) {
        sp().edit().putString("token", token).apply();
    }

    public static User getUser() {
        String s = sp().getString("user", "");
        // Empty or unparsable stored text gives null, so callers must handle null even while
        // logged in.
        if (DataUtils.isEmpty(s)) return null;
        try {
            return User.parse(new JSONObject(s));
        } catch (Exception e) {
            return null;
        }
    }

    public static void setUser(User user) {
        // A null user is stored as an empty string, which getUser reads back as null.
        sp().edit().putString("user", user == null ? "" : user.toJson()).apply();
    }

    public static boolean isLogin() {
        return !DataUtils.isEmpty(getToken());
    }

    // 会员：已登录且服务器给的到期时间还没到
    public static boolean isVip() {
        User user = getUser();
        return isLogin() && user != null && user.time > System.currentTimeMillis();
    }

    public static void logout() {
        sp().edit().remove("token").remove("user").apply();
    }

    public static boolean getAgree() {
        return sp().getBoolean("agree", false);
    }

    public static void setAgree(boolean agree) {
        sp().edit().putBoolean("agree", agree).apply();
    }

    // 免广告开关
    public static boolean getAd() {
        return sp().getBoolean("ad", false);
    }

    public static void setAd(boolean ad) {
        sp().edit().putBoolean("ad", ad).apply();
    }

    public static int getNumber(String key) {
        // The "number_" prefix keeps counters apart from the other keys.
        return sp().getInt("number_" + key, 0);
    }

    // 次数加一
    public static synchronized void saveNumber(String key) {
        // synchronized serialises the read and the write within this process, so two callers turn
        // 3 into 5 rather than 4.
        sp().edit().putInt("number_" + key, getNumber(key) + 1).apply();
    }
}
