/*
 * Records microphone audio into memory on a background thread through one shared instance.
 * startRecord opens an AudioRecord and starts a loop that appends raw PCM bytes to a fresh stream.
 * The loop runs until stopRecord clears the volatile flag, the size cap is reached or a read
 * fails. getStream then hands back the bytes. release stops recording and drops the instance, so
 * the next getInstance builds a new one.
 */
package com.yc.ocr.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;

/**
 * 录音：麦克风 16kHz 单声道 16 位 PCM，录进内存
 */
public class AudioRecorder {
    private static final int RATE = 16000;
    // 最多录 60 秒
    private static final int MAX = RATE * 2 * 60;
    private static AudioRecorder instance;
    private AudioRecord record;
    private Thread thread;
    private ByteArrayOutputStream stream;
    private volatile boolean recording;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void startRecord() {
        // A second start while recording is ignored and keeps the current stream.
        if (recording) return;
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Falls back to 3200 bytes, which is 100 ms at 32,000 bytes per second, when the size
        // query returns an error code.
        if (size <= 0) size = 3200;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
                return;
            }
            record.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            record = null;
            return;
        }
        // Each start replaces the stream, so bytes from an earlier recording are lost unless they
        // were read first.
        stream = new ByteArrayOutputStream();
        recording = true;
        // Local copies let the loop keep using this recorder and stream after stopRecord sets the
        // fields to null.
        AudioRecord r = record;
        ByteArrayOutputStream out = stream;
        byte[] buf = new byte[size];
        thread = new Thread(() -> {
            // The cap is checked before each read, so the stream can go past MAX by up to one
            // buffer.
            while (recording && out.size() < MAX) {
                int n = r.read(buf, 0, buf.length);
                if (n > 0) out.write(buf, 0, n);
                else if (n < 0) break;
            }
        });
        thread.start();
    }

    // 没在录音时调用也无妨
    public void stopRecord() {
        recording = false;
        if (thread != null) {
            try {
                // Waits at most one second for the read loop to end before the recorder is stopped
                // and released.
                thread.join(1000);
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
        if (record != null) {
            try {
                record.stop();
            } catch (Exception ignored) {
            }
            record.release();
            record = null;
        }
    }

    // 没有录到声音时为 null
    public ByteArrayOutputStream getStream() {
        return stream == null || stream.size() == 0 ? null : stream;
    }

    public void release() {
        stopRecord();
        stream = null;
        synchronized (AudioRecorder.class) {
            instance = null;
        }
    }
}
