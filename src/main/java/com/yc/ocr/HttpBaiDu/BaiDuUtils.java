/*
 * Helpers for the Baidu REST APIs. token() fetches an OAuth access_token, caches it in static
 * fields and runs the caller's step with it. post() sends a form through OkhttpManager, rejects
 * replies that carry any of several error shapes and passes the rest on. OCR, translation and
 * table recognition are built from these two, and table recognition polls once a second. Results
 * and errors reach the listener through ok() and err(), which post to OkhttpManager.handler.
 */
package com.yc.ocr.HttpBaiDu;

import android.net.Uri;
import android.util.Base64;

import com.yc.basis.http.BaseCallbackString;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.DataUtils;
import com.yc.ocr.MyApp;
import com.yc.ocr.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import okhttp3.FormBody;

/**
 * 百度识别接口（地址与密钥见 settings.xml）。回调都在主线程，任何失败都走 listener.error(msg)。
 */
public class BaiDuUtils {
    /**
     * Shared by all callers; written only in token()'s success step and read by run().
     */
    private static String token;
    private static long tokenEnd;

    /**
     * Any exception it throws is reported by run() with the file-read message.
     */
    public interface Next {
        void on(String value) throws Exception;
    }

    /**
     * Runs only on replies that passed post()'s error check; an exception from it becomes err(l,
     * failMsg).
     */
    public interface Json {
        void on(JSONObject o) throws Exception;
    }

    /**
     * ok() and err() post to OkhttpManager.handler instead of calling the listener directly, so
     * the listener runs on that handler's thread.
     */
    public static void ok(BaseHttpListener l, Object o) {
        OkhttpManager.handler.post(() -> l.success(o));
    }

    public static void err(BaseHttpListener l, String msg) {
        OkhttpManager.handler.post(() -> l.error(msg));
    }

    public static String url(String path) {
        return MyApp.context.getString(R.string.baidu_url) + path;
    }

    /**
     * 提交表单，回复中有错误码时报 failMsg，否则交给 json 处理
     */
    public static void post(String url, FormBody body, BaseHttpListener l, String failMsg, Json json) {
        OkhttpManager.getInstance().post(url, body, false, new BaseCallbackString() {
            @Override
            public void success(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    String code = o.optString("error_code", "0");
                    // A reply fails on an error field, a nonzero err_no, or an error_code other
                    // than 0 or 52000, where a missing error_code counts as 0; e.g.
                    // {"error_code":110} fails.
                    if (o.has("error") || o.optInt("err_no", 0) != 0 || !("0".equals(code) || "52000".equals(code))) {
                        // The message falls back from error_msg to err_msg to error_description;
                        // if all are empty, only failMsg is shown.
                        String m = o.optString("error_msg", o.optString("err_msg", o.optString("error_description")));
                        err(l, failMsg + (DataUtils.isEmpty(m) ? "" : "：" + m));
                        return;
                    }
                    json.on(o);
                } catch (Exception e) {
                    // Also catches unparsable JSON and anything thrown inside json, such as a
                    // missing key.
                    err(l, failMsg);
                }
            }

            @Override
            public void failureBack(String code, String msg, boolean bl) {
                // Failure code "3" is shown as no network connection; every other failure gets
                // failMsg.
                err(l, "3".equals(code) ? "网络未连接" : failMsg);
            }
        });
    }

    // 取 access_token（缓存到过期前）后执行 next
    public static void token(BaseHttpListener l, Next next) {
        if (token != null && System.currentTimeMillis() < tokenEnd) {
            run(l, next);
            return;
        }
        FormBody body = new FormBody.Builder().add("grant_type", "client_credentials")
                .add("client_id", MyApp.context.getString(R.string.baidu_api_key))
                .add("client_secret", MyApp.context.getString(R.string.baidu_secret_key)).build();
        post(url("oauth/2.0/token"), body, l, "获取授权失败", o -> {
            token = o.getString("access_token");
            // Expiry is pulled 60 s early: with the default expires_in of 3600, the token is
            // reused for 3,540,000 ms.
            tokenEnd = System.currentTimeMillis() + o.optLong("expires_in", 3600) * 1000 - 60000;
            run(l, next);
        });
    }

    private static void run(BaseHttpListener l, Next next) {
        try {
            next.on(token);
        } catch (Exception e) {
            err(l, "读取文件失败");
        }
    }

    // 文件路径或 content:// 的内容，Base64 编码
    public static String base64(String path) throws Exception {
        try (InputStream in = path.startsWith("content://")
                ? MyApp.context.getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    // 把 array 中每项的 key 连起来
    public static String join(JSONArray array, String key, String sep) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) sb.append(sep);
            // With key null, each element is read as a string; otherwise each element must be an
            // object holding key. An empty array gives an empty string.
            sb.append(key == null ? array.getString(i) : array.getJSONObject(i).getString(key));
        }
        return sb.toString();
    }

    /**
     * 图片文字识别，成功给出识别的文字（按行）
     */
    public static void ImageToTxt(String path, BaseHttpListener l) {
        token(l, t -> {
            FormBody body = new FormBody.Builder().add("image", base64(path)).build();
            post(url("rest/2.0/ocr/v1/general_basic?access_token=" + t), body, l, "文字识别失败", o -> {
                String text = join(o.getJSONArray("words_result"), "words", "\n");
                if (text.trim().isEmpty()) err(l, "没有识别到文字");
                else ok(l, text);
            });
        });
    }

    /**
     * 翻译（源语言自动识别），成功给出译文
     */
    public static void translation(String text, String to, BaseHttpListener l) {
        try {
            String appId = MyApp.context.getString(R.string.baidu_fanyi_appid);
            String salt = String.valueOf(System.currentTimeMillis());
            // sign is the MD5 of appId + text + salt + secret key as 32 lowercase hex digits;
            // %032x restores the leading zeros that BigInteger drops.
            byte[] md5 = MessageDigest.getInstance("MD5").digest((appId + text + salt
                    + MyApp.context.getString(R.string.baidu_fanyi_key)).getBytes(StandardCharsets.UTF_8));
            String sign = String.format("%032x", new BigInteger(1, md5));
            FormBody body = new FormBody.Builder().add("q", text).add("from", "auto").add("to", to)
                    .add("appid", appId).add("salt", salt).add("sign", sign).build();
            post(url("api/trans/vip/translate"), body, l, "翻译失败",
                    o -> ok(l, join(o.getJSONArray("trans_result"), "dst", "\n")));
        } catch (Exception e) {
            err(l, "翻译失败");
        }
    }

    /**
     * 表格识别：提交后每秒查询一次，成功给出 excel 文件的地址
     */
    public static void fromIdentify(String path, BaseHttpListener l) {
        token(l, t -> {
            FormBody body = new FormBody.Builder().add("image", base64(path)).build();
            post(url("rest/2.0/solution/v1/form_ocr/request?access_token=" + t), body, l, "表格识别失败",
                    o -> poll(t, o.getJSONArray("result").getJSONObject(0).getString("request_id"), 0, l));
        });
    }

    private static void poll(String t, String id, int n, BaseHttpListener l) {
        FormBody body = new FormBody.Builder().add("request_id", id).add("result_type", "excel").build();
        post(url("rest/2.0/solution/v1/form_ocr/get_request_result?access_token=" + t), body, l, "表格识别失败", o -> {
            JSONObject r = o.getJSONObject("result");
            // ret_code 3 returns result_data, and an empty result_data counts as failure; any
            // other code leads to another query.
            if (r.optInt("ret_code") == 3) {
                String file = r.optString("result_data");
                if (DataUtils.isEmpty(file)) err(l, "表格识别失败");
                else ok(l, file);
            } else if (n >= 30) {
                err(l, "表格识别超时，请稍后重试");
            } else {
                OkhttpManager.handler.postDelayed(() -> poll(t, id, n + 1, l), 1000);
            }
        });
    }
}
