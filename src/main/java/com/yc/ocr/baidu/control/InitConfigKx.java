/*
 * Holder, with final fields, of everything MyKxSyntherizer needs for setup: credentials, TTS mode,
 * extra synthesizer parameters and the listener for synthesis events.
 */
package com.yc.ocr.baidu.control;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 合成器的初始化参数
 */
public class InitConfigKx {
    public final String appId;
    public final String appKey;
    public final String secretKey;
    public final TtsMode ttsMode;
    /**
     * Passed entry by entry to setParam before initTts; may be null, which setParams skips.
     */
    public final Map<String, String> params;
    public final SpeechSynthesizerListener listener;

    public InitConfigKx(String appId, String appKey, String secretKey, TtsMode ttsMode,
                        Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }
}
