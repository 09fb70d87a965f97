package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK's listener (not the real SDK). The stand-in synthesizer only synthesizes, so it
 * calls the onSynthesize* methods and onError; the onSpeech* (playback) methods are part of the interface only.
 */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    /** audioData: 16 kHz mono 16-bit little-endian PCM; progress: characters synthesized so far. */
    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
