package com.yc.ocr.baidu.util;

import com.baidu.tts.client.TtsMode;

/**
 * 语音合成的常量
 */
public interface IOfflineResourceConst {
    // 在线合成
    TtsMode DEFAULT_SDK_TTS_MODE = TtsMode.ONLINE;
}
