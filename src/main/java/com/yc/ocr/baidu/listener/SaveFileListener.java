/*
 * Synthesis listener that appends each audio chunk to one .pcm file under audioCache. The file
 * name comes from initFile(), or is created on the first synthesis start. Consecutive utterances
 * share the file until initFile() is called again. Only the data and error callbacks do anything.
 */
package com.yc.ocr.baidu.listener;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.MyLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把合成的 PCM 依次追加到一个文件（audioCache 目录下的 .pcm）；initFile() 开始一个新文件
 */
public class SaveFileListener implements SpeechSynthesizerListener {
    /**
     * Null until initFile() or the first onSynthesizeStart, so getSavePath() can return null.
     */
    private String savePath;

    public void initFile() {
        savePath = File10Util.getFilePath("audioCache", System.currentTimeMillis() + ".pcm");
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        if (savePath == null) initFile();
    }

    @Override
    public synchronized void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        // Opens in append mode and closes for each chunk; synchronized keeps chunks from
        // interleaving. A write error is logged and that chunk is lost.
        try (FileOutputStream out = new FileOutputStream(savePath, true)) {
            out.write(audioData);
        } catch (IOException e) {
            MyLog.e("写入音频失败 " + e.getMessage());
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        MyLog.e("语音合成失败 " + (error == null ? "" : error.code + " " + error.description));
    }
}
