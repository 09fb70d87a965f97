/*
 * Posts form requests to the app server through OkhttpManager and turns the JSON reply into one
 * BaseHttpListener call on the main thread. Each API supplies a Parser for the data object. The
 * parser runs on the network thread, so saving the token and user and posting events happen before
 * the listener sees the result. A reply counts as success only when its code field is 200 and the
 * parser does not throw.
 */
package com.yc.basis.http.response;

import com.yc.basis.R;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.entrance.MyApplication;
import com.yc.basis.http.BaseCallbackString;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.HttpBaiDu.OkhttpManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * 应用后台接口（地址见 base_url）。
 */
public class HttpCommon {

    // 解析 data（在网络线程执行），返回值交给 success
    interface Parser {
        Object parse(JSONObject data) throws Exception;
    }

    public static void sms(String phone, BaseHttpListener listener) {
        // sms only needs to know whether the call succeeded, so its parser ignores data.
        post("sms", data -> "", listener, "phone", phone);
    }

    // 登录成功后保存 token 和用户，并发出登录事件
    public static void mobileLogin(String phone, String code, BaseHttpListener listener) {
        post("login", data -> {
            User user = User.parse(data.getJSONObject("user"));
            // getString throws if token is missing. That happens before setToken or setUser, so a
            // bad reply saves nothing and reaches the listener as a parse failure.
            SPUtils.setToken(data.getString("token"));
            SPUtils.setUser(user);
            EventBus.getDefault().post(new LoginEventEntity("1"));
            return user;
        }, listener, "phone", phone, "code", code);
    }

    // 刷新本地保存的用户信息
    public static void getUserInfo(BaseHttpListener listener) {
        post("userInfo", data -> {
            User user = User.parse(data.getJSONObject("user"));
            SPUtils.setUser(user);
            return user;
        }, listener, "token", SPUtils.getToken());
    }

    /**
     * params are key, value pairs in order: ("phone", p, "code", c) adds two fields. An odd
     * trailing key is dropped, and a null value is sent as an empty field.
     */
    static void post(String api, Parser parser, BaseHttpListener listener, String... params) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            body.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        String url = MyApplication.getToast(R.string.base_url) + api;
        OkhttpManager.getInstance().post(url, body.build(), new BaseCallbackString() {
            @Override
            public void success(String json) {
                Object result = null;
                String err = null;
                try {
                    JSONObject o = new JSONObject(json);
                    if (o.optInt("code") == 200) {
                        // optJSONObject yields null when data is missing. A parser that reads from
                        // it then throws, and the failure is reported like bad JSON.
                        result = parser.parse(o.optJSONObject("data"));
                    } else {
                        err = o.optString("msg");
                        if (DataUtils.isEmpty(err)) err = "请求失败";
                    }
                } catch (Exception e) {
                    err = "数据解析失败";
                }
                back(listener, result, err, true);
            }

            @Override
            public void failureBack(String code, String msg, boolean bl) {
                // msg 为空时 OkhttpManager 已经提示过
                boolean empty = DataUtils.isEmpty(msg);
                // When msg is empty, a resource message chosen by whether the code is "3" goes to
                // error without a toast. A non-empty msg is both toasted and passed on.
                back(listener, null, empty ? MyApplication.getToast("3".equals(code)
                        ? R.string.toast_base_1 : R.string.toast_base_2) : msg, !empty);
            }
        });
    }

    private static void back(BaseHttpListener listener, Object result, String err, boolean toast) {
        // Every outcome is delivered through the handler, which BaseHttpListener treats as the
        // main thread. The toast is shown even when the listener is null.
        OkhttpManager.handler.post(() -> {
            if (err == null) {
                if (listener != null) listener.success(result);
                return;
            }
            if (toast) Toaster.toast(err);
            if (listener != null) listener.error(err);
        });
    }
}
