/*
 * Wraps the SDK's SpeechSynthesizer from getInstance(). The constructor applies the context,
 * listener, credentials and parameters and then calls initTts. The remaining methods forward
 * directly to the synthesizer.
 */
package com.yc.ocr.baidu.control;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.yc.basis.utils.MyLog;

import java.util.Map;

/**
 * 百度语音合成器的封装：只合成不播放，音频数据经监听器送出
 */
public class MyKxSyntherizer {
    private final SpeechSynthesizer synthesizer;

    public MyKxSyntherizer(Context context, InitConfigKx config) {
        synthesizer = SpeechSynthesizer.getInstance();
        // The application context is stored rather than the passed one, so an Activity is not
        // kept.
        synthesizer.setContext(context.getApplicationContext());
        synthesizer.setSpeechSynthesizerListener(config.listener);
        synthesizer.setAppId(config.appId);
        synthesizer.setApiKey(config.appKey, config.secretKey);
        setParams(config.params);
        // Parameters must be set before initTts; a nonzero result is only logged, so construction
        // still succeeds and the caller gets no signal.
        int result = synthesizer.initTts(config.ttsMode);
        if (result != 0) MyLog.e("语音合成初始化失败 " + result);
    }

    public void setParams(Map<String, String> params) {
        if (params == null) return;
        for (Map.Entry<String, String> e : params.entrySet()) {
            synthesizer.setParam(e.getKey(), e.getValue());
        }
    }

    // 返回 SDK 的结果码，0 为成功
    public int synthesize(String text) {
        return synthesizer.synthesize(text);
    }

    public void pause() {
        synthesizer.pause();
    }

    public void resume() {
        synthesizer.resume();
    }

    public void stop() {
        synthesizer.stop();
    }

    public void release() {
        synthesizer.release();
    }
}
