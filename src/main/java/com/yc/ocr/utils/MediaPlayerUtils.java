/*
 * Wraps one reusable MediaPlayer for playing local audio files. initUrl resets the player,
 * prepares it synchronously and starts it, or simply resumes when the same path is already
 * prepared. The prepared flag guards the other calls, so queries before a successful prepare
 * return zero or do nothing.
 */
package com.yc.ocr.utils;

import android.media.MediaPlayer;

import com.yc.basis.utils.Toaster;

import java.util.Locale;

/**
 * 播放本地音频；进度 pro 与 setSeekTo 都按 0-100 计
 */
public class MediaPlayerUtils {

    public interface PlayOk {
        void onCompletion(MediaPlayer mp);
    }

    private MediaPlayer player;
    private String url;
    private boolean prepared;
    private PlayOk playOk;

    public void setPlayOk(PlayOk playOk) {
        this.playOk = playOk;
    }

    // 播放；同一个文件则从暂停处继续
    public void initUrl(String path) {
        if (prepared && path.equals(url)) {
            player.start();
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(mp -> {
                if (playOk != null) playOk.onCompletion(mp);
            });
        }
        try {
            // Cleared before the reset, so a failed prepare leaves the helper reporting no
            // position or duration.
            prepared = false;
            url = path;
            player.reset();
            player.setDataSource(path);
            // Blocks the calling thread until the player is ready.
            player.prepare();
            prepared = true;
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.toast("播放失败");
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
    }

    public String getTime() {
        return calculateTime(prepared ? player.getCurrentPosition() : 0);
    }

    public int getPro() {
        int d = getDuration();
        // Multiplies as a long before dividing to avoid int overflow: 90,000 ms into a 180,000 ms
        // file gives 50.
        return d > 0 ? (int) (player.getCurrentPosition() * 100L / d) : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setSeekTo(int progress) {
        // Converts a percent back to milliseconds: 25 of a 180,000 ms file seeks to 45,000.
        if (prepared) player.seekTo((int) (getDuration() * (long) progress / 100));
    }

    // 毫秒 -> "HH:mm:ss"
    public String calculateTime(int ms) {
        int s = Math.max(ms, 0) / 1000;
        // 3,725,000 ms is 3725 s, which gives "01:02:05"; negative input is treated as 0.
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
