/*
 * HttpCommon calls success with the parsed result, or error with a message.
 */
package com.yc.basis.http;

/**
 * 接口回调，均在主线程。
 */
public abstract class BaseHttpListener {

    public abstract void success(Object o);

    public abstract void error(String msg);
}
