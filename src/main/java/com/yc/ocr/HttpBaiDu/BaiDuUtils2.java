/*
 * Short speech recognition: the recorded PCM bytes and their length go into a form with a cached
 * access token through BaiDuUtils, and the result strings are joined with no separator.
 */
package com.yc.ocr.HttpBaiDu;

import android.util.Base64;

import com.yc.basis.http.BaseHttpListener;
import com.yc.ocr.MyApp;

import java.io.ByteArrayOutputStream;

import okhttp3.FormBody;

/**
 * 语音识别（短语音，16kHz 单声道 16 位 PCM）
 */
public class BaiDuUtils2 {

    public static void AudioToTxt(ByteArrayOutputStream audio, BaseHttpListener l) {
        // toByteArray copies the bytes before the token request, so later writes to audio do not
        // reach this request.
        byte[] pcm = audio.toByteArray();
        BaiDuUtils.token(l, t -> {
            FormBody body = new FormBody.Builder().add("format", "pcm").add("rate", "16000").add("channel", "1")
                    .add("cuid", MyApp.context.getPackageName()).add("token", t).add("len", String.valueOf(pcm.length))
                    .add("speech", Base64.encodeToString(pcm, Base64.NO_WRAP)).build();
            BaiDuUtils.post(BaiDuUtils.url("server_api"), body, l, "语音识别失败", o -> {
                String text = BaiDuUtils.join(o.getJSONArray("result"), null, "");
                if (text.trim().isEmpty()) BaiDuUtils.err(l, "没有识别到语音");
                else BaiDuUtils.ok(l, text);
            });
        });
    }
}
