/*
 * Download callbacks: the saved path, a failure, and a progress value.
 */
package com.yc.basis.http;

public interface BaseDownloadCallBack {

    void success(String path);

    void failed();

    void progress(int progress);
}
