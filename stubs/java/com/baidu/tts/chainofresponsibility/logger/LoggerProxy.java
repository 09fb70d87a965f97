package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

/**
 * Stand-in for the Baidu TTS SDK's log switch (not the real SDK): turns the stand-in synthesizer's log on or off.
 */
public class LoggerProxy {
    private static volatile boolean printable;

    public static void printable(boolean on) {
        printable = on;
    }

    public static void d(String tag, String msg) {
        if (printable) Log.d(tag, msg);
    }
}
