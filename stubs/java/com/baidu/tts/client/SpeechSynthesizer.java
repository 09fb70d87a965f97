package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Baidu TTS SDK's synthesizer (not the real SDK). synthesize() queues the text; one worker thread
 * runs Debian's espeak-ng (Mandarin voice) on it, turns its WAV into 16 kHz mono 16-bit little-endian PCM and
 * hands that to the listener in queue order: onSynthesizeStart, onSynthesizeDataArrived (chunks),
 * onSynthesizeFinish; onError when espeak-ng is missing or fails. pause/resume hold the delivery of chunks; stop
 * drops what is queued or running. Return codes: 0 ok, -1 not initialised.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_VOLUME = "vol";
    private static final String TAG = "SpeechSynthesizer";
    private static final String[] VOICES = {"f2", "m1", "m3", "m6", "f5"}; // per 0..4 -> espeak-ng variant
    private static final int CHUNK = 6400; // 0.2 s
    private static SpeechSynthesizer instance;
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private ExecutorService worker;
    private int nextId;
    private int generation; // stop() moves it on: older utterances end silently
    private boolean paused;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
        // espeak-ng needs no context
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener l) {
        listener = l;
    }

    /** No online service behind the stand-in: ids and keys are accepted as given. */
    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String key, String secret) {
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (worker == null) worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "tts-espeak");
            t.setDaemon(true);
            return t;
        });
        return 0;
    }

    public synchronized int synthesize(String text) {
        if (worker == null) return -1;
        String id = String.valueOf(nextId++);
        Map<String, String> p = new HashMap<>(params);
        SpeechSynthesizerListener l = listener;
        int gen = generation;
        worker.execute(() -> run(id, text, p, l, gen));
        return 0;
    }

    public synchronized int pause() {
        paused = true;
        return 0;
    }

    public synchronized int resume() {
        paused = false;
        notifyAll();
        return 0;
    }

    public synchronized int stop() {
        generation++;
        return resume();
    }

    public synchronized int release() {
        stop();
        if (worker != null) worker.shutdownNow();
        worker = null;
        listener = null;
        instance = null;
        return 0;
    }

    private void run(String id, String text, Map<String, String> p, SpeechSynthesizerListener l, int gen) {
        if (l == null || !going(gen)) return;
        l.onSynthesizeStart(id);
        byte[] pcm;
        try {
            pcm = espeak(text, p);
        } catch (Exception e) {
            if (going(gen)) l.onError(id, new SpeechError(-2, "espeak-ng 合成失败: " + e.getMessage()));
            return;
        }
        for (int off = 0; off < pcm.length; off += CHUNK) {
            if (!going(gen)) return;
            byte[] c = Arrays.copyOfRange(pcm, off, Math.min(pcm.length, off + CHUNK));
            l.onSynthesizeDataArrived(id, c, (int) ((long) text.length() * (off + c.length) / pcm.length), 0);
        }
        if (going(gen)) l.onSynthesizeFinish(id);
    }

    /** Waits while paused; false once stop() or release() has dropped this utterance. */
    private synchronized boolean going(int gen) {
        try {
            while (paused && gen == generation) wait();
        } catch (InterruptedException e) {
            return false;
        }
        return gen == generation;
    }

    /** Speaker, speed (0-15), pitch (0-15) and volume (0-15) go to espeak-ng's variant, -s, -p and -a. */
    private static byte[] espeak(String text, Map<String, String> p) throws IOException, InterruptedException {
        int per = num(p.get(PARAM_SPEAKER), 0);
        String[] cmd = {"espeak-ng", "-b", "1", "-v", "cmn+" + VOICES[per >= 0 && per < VOICES.length ? per : 0],
                "-s", String.valueOf(100 + 15 * num(p.get(PARAM_SPEED), 5)),
                "-p", String.valueOf(Math.min(99, 10 * num(p.get(PARAM_PITCH), 5))),
                "-a", String.valueOf(Math.min(200, 40 + 4 * num(p.get(PARAM_VOLUME), 5))), "--stdin", "--stdout"};
        LoggerProxy.d(TAG, Arrays.toString(cmd));
        Process pr = new ProcessBuilder(cmd).start();
        try (OutputStream in = pr.getOutputStream()) {
            in.write(text.getBytes("UTF-8"));
        }
        byte[] wav = readAll(pr.getInputStream());
        String err = new String(readAll(pr.getErrorStream()), "UTF-8").trim();
        if (pr.waitFor() != 0 || wav.length <= 44) throw new IOException("exit " + pr.exitValue() + " " + err);
        return toPcm16k(wav);
    }

    /** A 16-bit mono WAV at any rate (espeak-ng: 22050 Hz) to 16 kHz PCM by linear interpolation. */
    private static byte[] toPcm16k(byte[] wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = b.getInt(24), pos = 12;
        while (pos + 8 <= wav.length && b.getInt(pos) != 0x61746164) pos += 8 + b.getInt(pos + 4); // "data"
        if (pos + 8 > wav.length || rate <= 0) throw new IOException("bad WAV from espeak-ng");
        pos += 8;
        int n = (wav.length - pos) / 2, m = (int) ((long) n * 16000 / rate);
        ByteBuffer out = ByteBuffer.allocate(2 * m).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < m; i++) {
            double x = (double) i * rate / 16000, t = x - (int) x;
            int k = (int) x;
            short a = b.getShort(pos + 2 * k), c = k + 1 < n ? b.getShort(pos + 2 * k + 2) : a;
            out.putShort((short) Math.round(a + (c - a) * t));
        }
        return out.array();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) o.write(buf, 0, r);
        return o.toByteArray();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
