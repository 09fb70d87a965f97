/*
 * Tests the read-aloud and speech-to-text screens. The read-aloud tests read and replace
 * ReadAloudActivity's private fields by reflection (synthesizer, path, player, number,
 * saveListener), so renaming those fields breaks them. play() presses play and checks the
 * synthesized WAV header. The speech-to-text tests feed ShadowAudioRecord a sine wave, drive the
 * record button with raw touch events, and check the server_api form and the free-use counter kept
 * in SPUtils.
 */
package com.yc.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.SPUtils;
import com.yc.ocr.baidu.control.InitConfigKx;
import com.yc.ocr.baidu.control.MyKxSyntherizer;
import com.yc.ocr.baidu.listener.SaveFileListener;
import com.yc.ocr.entity.IconType;
import com.yc.ocr.ui.AnchorActivity;
import com.yc.ocr.ui.ReadAloudActivity;
import com.yc.ocr.ui.SpeechTextActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

public class SpeechTest extends AppTest {

    private ReadAloudActivity readAloud(String text) {
        login(true);
        // Every media source reports a 1000 ms duration so MediaPlayer can prepare and play under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ReadAloudActivity a = start(ReadAloudActivity.class, new Intent().putExtra("value", text));
        // The synthesizer field is set after startup, so play must wait for it.
        await(() -> getField(a, "synthesizer") != null);
        return a;
    }

    /**
     * Returns the PCM data size. It checks header offsets 8 "WAVE", 22 one channel, 24 a 16000 Hz
     * rate, 34 16-bit samples, and 40 the data size, which equals the file length minus the
     * 44-byte header. More than 3200 bytes means over 0.1 s of audio (16000 × 2 bytes per second).
     */
    private int play(ReadAloudActivity a) throws Exception {
        View bf = a.findViewById(R.id.iv_read_aloud_bf);
        bf.performClick();
        await(bf::isSelected);
        byte[] wav = Files.readAllBytes(Paths.get((String) getField(a, "path")));
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("WAVE", new String(wav, 8, 4));
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        assertEquals(16, h.getShort(34));
        assertEquals(wav.length - 44, h.getInt(40));
        assertTrue(h.getInt(40) > 3200);
        assertTrue(((MediaPlayer) getField(a, "player")).isPlaying());
        return h.getInt(40);
    }

    /** Job 10: play synthesizes a WAV and plays it; 保存 copies it to "audio"; speed and voice reset the audio. */
    @Test
    public void textToSpeech() throws Exception {
        ReadAloudActivity a = readAloud("今天天气很好");
        int size = play(a);
        String wav = getField(a, "path");
        // The title-right button is 保存; it copies the WAV, under the same name, into the "audio"
        // directory.
        a.findViewById(R.id.tv_title_right).performClick();
        await(() -> "保存成功".equals(toast()));
        assertArrayEquals(Files.readAllBytes(Paths.get(wav)), Files.readAllBytes(new File(File10Util.getFilePath("audio"), new File(wav).getName()).toPath()));

        View bf = a.findViewById(R.id.iv_read_aloud_bf);
        a.findViewById(R.id.ll_read_aloud_ys).performClick();
        ((SeekBar) dialog().findViewById(R.id.sb_dialog_rate)).setProgress(12);
        clickText(dialog(), "确定");
        // Changing the rate clears path and stops playback, so the next play synthesizes afresh.
        assertEquals("", getField(a, "path"));
        assertFalse(bf.isSelected() || ((MediaPlayer) getField(a, "player")).isPlaying());
        assertTrue(play(a) < size);

        a.findViewById(R.id.ll_read_aloud_zb).performClick();
        Intent anchor = next();
        assertEquals(AnchorActivity.class.getName(), anchor.getComponent().getClassName());
        // Choosing a voice through the anchor screen's result also clears path and stops play.
        shadowOf(a).receiveResult(anchor, Activity.RESULT_OK, new Intent().putExtra("IconType", new IconType("度丫丫", R.drawable.dyy, "4")));
        assertEquals("度丫丫", ((TextView) a.findViewById(R.id.tv_read_aloud_zb)).getText().toString());
        assertEquals("", getField(a, "path"));
        assertFalse(bf.isSelected());
    }

    /** Rule: 120 characters are spoken as 50+50+20 and onSaveFinish converts once, after the third finish. */
    @Test
    public void readAloudChunks() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Twelve copies of a 10-character string make 120 characters.
        for (int i = 0; i < 12; i++) sb.append("一二三四五六七八九十");
        String text = sb.toString();
        ReadAloudActivity a = readAloud(text);
        List<String> said = new CopyOnWriteArrayList<>();
        SaveFileListener l = getField(a, "saveListener");
        // The replacement synthesizer is built on the activity's own save listener, so chunk
        // saving and the final conversion still run while each chunk text is recorded.
        setField(a, "synthesizer", new MyKxSyntherizer(a, new InitConfigKx("", "", "", TtsMode.MIX, null, l)) {
            @Override
            public int synthesize(String t) {
                said.add(t);
                return super.synthesize(t);
            }
        });
        int size = play(a);
        // 120 characters split into 50-character chunks give [0,50), [50,100) and [100,120).
        assertEquals(Arrays.asList(text.substring(0, 50), text.substring(50, 100), text.substring(100)), said);
        // number counts finished chunks, and it must be 3.
        assertEquals(3, (int) getField(a, "number"));
        // The WAV data size equals the length of the file the listener saved to, so all three
        // chunks went through one conversion.
        assertEquals(new File(l.getSavePath()).length(), size);
    }

    /** Rule: play before the synthesizer is ready asks to wait, and closing the screen then does not crash. */
    @Test
    public void readAloudBeforeReady() {
        login(true);
        // the init thread waits at the synthesizer while the test holds it
        synchronized (SpeechSynthesizer.getInstance()) {
            ActivityController<ReadAloudActivity> c = Robolectric.buildActivity(ReadAloudActivity.class,
                    new Intent(app, ReadAloudActivity.class).putExtra("value", "你好")).setup();
            c.get().findViewById(R.id.iv_read_aloud_bf).performClick();
            assertEquals("语音合成正在初始化，请稍后", toast());
            // Pausing, stopping and destroying while init is still blocked must not throw.
            c.pause().stop().destroy();
        }
    }

    private static void touch(View v, int action) {
        touch(v, action, 0);
    }

    /** dx moves the finger that far right of the button's middle. */
    private static void touch(View v, int action, int dx) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Builds a MotionEvent at the view's centre plus dx, in screen coordinates from
        // getLocationOnScreen, and dispatches it straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f + dx, at[1] + v.getHeight() / 2f, 0));
    }

    private SpeechTextActivity speechText(boolean vip) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login(vip);
        return start(SpeechTextActivity.class, null);
    }

    /** Job 11: hold ~2 s to record the microphone, 转换 -> server_api -> text appended; 复制 copies it. */
    @Test
    public void speechToText() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                // Writes little-endian 16-bit samples with amplitude 8000, where i counts bytes.
                // For a read at offset 0, bytes 2–3 hold 8000·sin(0.25) ≈ 1979 = 0x07BB, so byte 3
                // is 7, which the form check relies on.
                for (int i = off; i + 1 < off + n; i += 2) {
                    short v = (short) (8000 * Math.sin(i / 8.0));
                    b[i] = (byte) v;
                    b[i + 1] = (byte) (v >> 8);
                }
                try {
                    // Sleeping n/32 ms paces reads at real time: 16000 samples/s × 2 bytes is 32
                    // bytes per ms.
                    Thread.sleep(n / 32);
                } catch (InterruptedException ignored) {
                }
                return n;
            }
        });
        replies.put("oauth", RecognitionTest.TOKEN);
        replies.put("server_api", "{\"err_no\":0,\"err_msg\":\"success.\",\"sn\":\"1\",\"result\":[\"你好\"]}");
        SpeechTextActivity a = speechText(true);
        EditText msg = a.findViewById(R.id.et_speech_text_msg);
        msg.setText("前文");
        View button = a.findViewById(R.id.iv_speech_text_sb);
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_two_qt).getVisibility());
        // Two seconds of recording at 32000 bytes/s is what the ≥ 32000 byte check expects.
        Thread.sleep(2000);
        touch(button, MotionEvent.ACTION_UP);
        clickText(dialog(), "转换");
        await(() -> "前文你好".equals(msg.getText().toString()));
        Map<String, String> f = form("server_api");
        byte[] pcm = Base64.getDecoder().decode(f.get("speech"));
        // The "len" field must equal the decoded PCM byte count.
        assertEquals(String.valueOf(pcm.length), f.get("len"));
        assertTrue(pcm.length + " bytes", pcm.length >= 32000 && pcm[3] == 7);
        assertEquals("16000", f.get("rate"));
        // One conversion is counted under the "one" key.
        assertEquals(1, SPUtils.getNumber("one"));
        a.findViewById(R.id.iv_speech_text_fz).performClick();
        assertEquals("前文你好", clip());
    }

    /** Rule: a non-VIP records once for free (a short press, slid off, hints once); after one conversion the VIP dialog shows. */
    @Test
    public void speechFreeUseGate() {
        SpeechTextActivity a = speechText(false);
        View button = a.findViewById(R.id.iv_speech_text_sb), layout = a.findViewById(R.id.fl_two_qt);
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, layout.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        // Moves the finger 1000+ px right of the button before lifting. This release must give
        // exactly one 请长按说话 toast and hide the recording layout.
        for (int dx = 1000; dx < 1003; dx++) touch(button, MotionEvent.ACTION_MOVE, dx);
        touch(button, MotionEvent.ACTION_UP, 1003);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请长按说话", toast());
        assertEquals(View.GONE, layout.getVisibility());
        // Marks the free use as spent, so the next press shows the VIP dialog and the recording
        // layout stays hidden.
        SPUtils.saveNumber("one");
        touch(button, MotionEvent.ACTION_DOWN);
        assertNotNull(find(dialog(), "非VIP用户并且已经免费使用一次转换功能了，开通VIP无限转换哦。"));
        assertEquals(View.GONE, layout.getVisibility());
    }
}
