package com.yc.basis.http;

/**
 * OkhttpManager 的原始回调（在 OkHttp 线程）。code "3" 无网络，"2" 请求失败或返回不是 JSON。
 */
public interface BaseCallbackString {

    void success(String json);

    void failureBack(String code, String msg, boolean bl);
}
