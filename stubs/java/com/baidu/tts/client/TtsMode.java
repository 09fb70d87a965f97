package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK's synthesis mode (not the real SDK). The espeak-ng stand-in works the same in
 * every mode.
 */
public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
