/*
 * Writes a 44-byte WAV header for 16 kHz mono 16-bit PCM, then copies the raw PCM file after it
 * unchanged.
 */
package com.yc.ocr.baidu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * PCM 转 WAV：加上 16kHz、单声道、16 位的 WAV 头
 */
public class PcmToWavUtil {
    private static final int RATE = 16000, CHANNELS = 1, BITS = 16;

    public void pcmToWav(String inPcm, String outWav) {
        long len = new File(inPcm).length();
        try (FileInputStream in = new FileInputStream(inPcm); FileOutputStream out = new FileOutputStream(outWav)) {
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // Little-endian fields: RIFF size 36 + data length, fmt size 16, format 1, byte rate
            // 16000*1*16/8 = 32000, block align 2, data size len; e.g. a 64000-byte PCM file gives
            // a RIFF size of 64036.
            h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + len))
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) CHANNELS).putInt(RATE)
                    .putInt(RATE * CHANNELS * BITS / 8).putShort((short) (CHANNELS * BITS / 8)).putShort((short) BITS)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) len);
            out.write(h.array());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
