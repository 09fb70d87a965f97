/*
 * Downloads a URL to a file with the shared OkhttpManager client and reports back through
 * OkhttpManager.handler. Bytes go to a sibling .tmp file that is renamed into place only after the
 * whole body is read, so the target never holds a partial download. A final progress call with
 * done set to true comes just before success.
 */
package com.yc.basis.http.file;

import android.os.Handler;

import com.yc.basis.utils.File10Util;
import com.yc.ocr.HttpBaiDu.OkhttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载，回调在主线程。
 */
public class OkHttpFileManager {

    private static OkHttpFileManager instance;

    public static synchronized OkHttpFileManager getInstance() {
        if (instance == null) instance = new OkHttpFileManager();
        return instance;
    }

    public void cancelTag(Object tag) {
        OkhttpManager.getInstance().cancelTag(tag);
    }

    /**
     * 下载到 File10Util.getFilePath(dirName) 目录；cover 为 false 且文件已存在时直接返回该文件。
     */
    public void downFile(String url, String tag, String dirName, String fileName, boolean cover, BaseUpProgressCallBack cb) {
        Handler h = OkhttpManager.handler;
        File file = new File(File10Util.getFilePath(dirName, fileName));
        // With cover false, an existing file is returned as is, and its content is not checked.
        if (!cover && file.exists()) {
            h.post(() -> cb.success(file.getAbsolutePath()));
            return;
        }
        Request request;
        try {
            // Request.Builder.url throws for a malformed address, and that is reported here
            // through failed.
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (Exception e) {
            h.post(() -> cb.failed("下载地址有误"));
            return;
        }
        OkhttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call, for example one stopped through cancelTag, produces no
                // callback.
                if (!call.isCanceled()) h.post(() -> cb.failed("下载失败，请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File tmp = new File(file.getPath() + ".tmp");
                long done = 0, total = -1;
                try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(tmp)) {
                    // Error responses are thrown into the catch so their body is never kept. The
                    // tmp file, already opened at this point, is deleted there.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    total = body.contentLength();
                    byte[] buf = new byte[8192];
                    long last = 0;
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Posts roughly once per 65536 bytes. For a 200000-byte body with full
                        // 8192-byte reads, progress goes out at 65536, 131072 and 196608, then the
                        // final call reports 200000.
                        if (done - last >= 65536) {
                            last = done;
                            // Copies for the lambda, which needs effectively final values. total
                            // is -1 when the server sends no length.
                            long d = done, t = total;
                            h.post(() -> cb.onRequestProgress(url, d, t, false));
                        }
                    }
                } catch (Exception e) {
                    tmp.delete();
                    if (!call.isCanceled()) h.post(() -> cb.failed("下载失败"));
                    return;
                }
                // renameTo reports failure by returning false rather than throwing.
                if (!tmp.renameTo(file)) {
                    h.post(() -> cb.failed("保存文件失败"));
                    return;
                }
                long d = done, t = total;
                h.post(() -> {
                    cb.onRequestProgress(url, d, t, true);
                    cb.success(file.getAbsolutePath());
                });
            }
        });
    }
}
