/*
 * Keeps one lazily created OkHttpClient with a 12-second connect timeout and uses it to send form
 * POSTs asynchronously, reporting each outcome to a BaseCallbackString. A post first checks
 * connectivity, then builds a form-encoded request, optionally tagged with an Activity so that
 * cancelTag can later cancel every queued or running call carrying that tag. A reply counts as
 * success only when its body parses as a JSON object; no network gives failure code "3", and every
 * other problem gives "2". Enqueued callbacks arrive on OkHttp's worker threads, not the main
 * thread.
 */
package com.yc.ocr.HttpBaiDu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.http.BaseCallbackString;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkhttpManager {
    private OkHttpClient okHttpClient;
    /**
     * volatile is what makes the double-checked locking in getInstance work: another thread cannot
     * see a non-null reference to a half-built manager.
     */
    private static volatile OkhttpManager manager;
    public static Handler handler = new Handler(Looper.getMainLooper());
    private OkhttpManager() {
        okHttpClient = new OkHttpClient.Builder().connectTimeout(12, TimeUnit.SECONDS).build();//链接超时时间
    }
    public static OkhttpManager getInstance() {
        if (manager == null) {
            synchronized (OkhttpManager.class) {
                // Checked again under the lock, because two threads can both pass the first check
                // before either one creates the instance.
                if (manager == null) {
                    manager = new OkhttpManager();
                }
            }
        }
        return manager;
    }
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
    /**
     * Matches by equals against each request's tag and walks both the waiting and the executing
     * calls, since a call can be in either list at the moment of cancelling.
     */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
    private Request getRequest(String url, FormBody body, Activity activity){
        Request.Builder builder=new Request.Builder();
        //统一添加消息头
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addHeader("Connection", "Keep-Alive");
        // The request is tagged only when an Activity is given, which is what later lets
        // cancelTag(activity) find it.
        return activity==null? builder.url(url).post(body).build():builder.url(url).post(body).tag(activity).build();
    }
    public void post(String url, FormBody body, BaseCallbackString callBack) {
        // Shorthand: no tag, and bl is true.
        post(url,body,null,true,callBack);
    }
    public void post(String url, FormBody body, boolean bl, BaseCallbackString callBack) {
        post(url,body,null,bl,callBack);
    }
    public void post(String url, FormBody body, Activity activity, boolean bl, BaseCallbackString callBack) {
        if (!Toaster.isNetworkConnected()) {
            Toaster.showHttp(0,bl);
            if (callBack!=null){
                callBack.failureBack("3","",bl);
            }
            return;
        }
        // A builder exception, such as one for a malformed URL, leaves request null and is turned
        // into failure "2" below instead of escaping to the caller.
        Request request=null;
        try {
            request =getRequest(url,body,activity);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (request==null){
            // This path always passes true to showHttp, whatever bl is.
            Toaster.showHttp(1,true);
            if (callBack!=null) {
                callBack.failureBack("2", "", bl);
            }
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached on timeouts, connection errors and cancelled calls alike; all of them
                // report code "2" with a string resource message.
                MyLog.d("超时url-------   " + url);
                e.printStackTrace();
                if (callBack!=null){
                    callBack.failureBack("2",MyApplication.getToast(R.string.toast_base_3),bl);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into memory and closes it, so it may be read only once. The
                // HTTP status is not checked, so an error page whose body is a JSON object still
                // counts as success.
                String result=response.body().string();
                MyLog.v("url-------   " + url + "   " + result);
                try {
                    // The object is built only to validate the text and is then thrown away. A
                    // JSON array, an empty body or HTML throws JSONException and goes to failure.
                    new JSONObject(result);
                    if (callBack!=null){
                        callBack.success(result);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    if (callBack!=null){
                        callBack.failureBack("2","服务器繁忙",bl);
                    }
                }
            }
        });
    }
}
