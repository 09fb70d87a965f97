/*
 * Download callbacks. OkHttpFileManager passes the saved path to success and byte counts to
 * progress.
 */
package com.yc.basis.http.file;

public interface BaseUpProgressCallBack {

    void success(Object o);

    void failed(String msg);

    void onRequestProgress(String key, long progress, long total, boolean done);
}
