/*
 * Drives the audio features on the Robolectric device that AppTest prepares. A WAV file is picked
 * in SelectAudioActivity and handed back as "audioPath". LocationAudio2Activity then copies it
 * into the app's audio folder, stores a DBHelper2 history row, plays it through the adapter's
 * player, and converts it using replies for the oauth, aasr create and aasr query paths. The text
 * is then edited in TextNewsActivity. The second test seeds rows directly to check the usage gate
 * and updateAudioTaskId.
 */
package com.yc.ocr;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.SPUtils;
import com.yc.ocr.adapter.LocationAudioAdapter;
import com.yc.ocr.db.DBHelper2;
import com.yc.ocr.entity.DataEntity2;
import com.yc.ocr.ui.LocationAudio2Activity;
import com.yc.ocr.ui.SelectAudioActivity;
import com.yc.ocr.ui.TextNewsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class AudioTest extends AppTest {

    /**
     * Saves a fresh row and returns the first entry queryHistory gives, which is the newest one
     * (the second test asserts the last saved row sits at index 0); the returned entity carries
     * the database id that updateAudio needs.
     */
    private DataEntity2 row(DBHelper2 db, String path) {
        DataEntity2 e = new DataEntity2();
        e.initTime();
        e.path = path;
        db.saveHistory(e);
        return db.queryHistory().get(0);
    }

    /** Job 12: import (SelectAudioActivity), play/pause, 转文字 (create + query), TextNewsActivity edit/save/copy. */
    @Test
    public void localAudioToText() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.wav");
        song.getParentFile().mkdirs();
        // Mostly zeros with one non-zero byte, so the byte comparisons against the copied file and
        // the base64 "speech" field would catch a file that was not copied or sent in full.
        byte[] bytes = new byte[4000];
        bytes[7] = 9;
        Files.write(song.toPath(), bytes);
        SelectAudioActivity pick = start(SelectAudioActivity.class, null);
        RecyclerView files = pick.findViewById(R.id.rlv_select_audio);
        // The list may fill only after setup, so the main looper is idled until exactly one row
        // exists.
        await(() -> files.getChildCount() == 1);
        assertEquals("song.wav", ((TextView) files.getChildAt(0).findViewById(R.id.tv_file_item_name)).getText().toString());
        files.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent picked = shadowOf(pick).getResultIntent();
        assertEquals(song.getAbsolutePath(), picked.getStringExtra("audioPath"));

        LocationAudio2Activity a = start(LocationAudio2Activity.class, null);
        // The right title button starts the picker, and next() reads the intent it started;
        // delivering the result against that same intent lets the activity match its request.
        a.findViewById(R.id.tv_title_right).performClick();
        Intent sel = next();
        assertEquals(SelectAudioActivity.class.getName(), sel.getComponent().getClassName());
        shadowOf(a).receiveResult(sel, Activity.RESULT_OK, picked);
        RecyclerView list = a.findViewById(R.id.rlv_location_audio);
        await(() -> list.getChildCount() == 1);
        DBHelper2 db = new DBHelper2(app);
        DataEntity2 r = db.queryHistory().get(0);
        // The import copies the file into File10Util.getFilePath("audio") rather than keeping the
        // Music path; the byte comparison proves the whole content arrived.
        assertEquals(new File(File10Util.getFilePath("audio"), "song.wav").getPath(), r.path);
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(r.path)));
        assertEquals("song.wav", ((TextView) list.getChildAt(0).findViewById(R.id.tv_create_item_audioName)).getText().toString());

        // ShadowMediaPlayer needs media info for a data source before it can be prepared: 3000 ms
        // long, with no preparation delay, so playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        list.getChildAt(0).findViewById(R.id.iv_create_item_audioPlay).performClick();
        // The player is read from the adapter's utils object by reflection; the same play icon
        // starts playback and then pauses it.
        MediaPlayer player = getField(((LocationAudioAdapter) list.getAdapter()).getUtils(), "player");
        assertTrue(player.isPlaying());
        list.getChildAt(0).findViewById(R.id.iv_create_item_audioPlay).performClick();
        assertFalse(player.isPlaying());

        // A VIP login keeps the conversion ungated. The dispatcher answers with the first key the
        // path contains, and a ConcurrentHashMap has no fixed order, so these three fragments must
        // not overlap.
        login(true);
        replies.put("oauth", RecognitionTest.TOKEN);
        replies.put("aasr/v1/create", "{\"log_id\":1,\"task_status\":\"Created\",\"task_id\":\"T1\"}");
        replies.put("aasr/v1/query", "{\"log_id\":1,\"tasks_info\":[{\"task_id\":\"T1\",\"task_status\":\"Success\",\"task_result\":{\"result\":[\"音频文字\"]}}]}");
        list.getChildAt(0).findViewById(R.id.iv_create_item_zwz).performClick();
        // The conversion creates a task and then queries it; the test polls the database until the
        // queried text is written into the row.
        await(() -> "音频文字".equals(db.queryHistory().get(0).text));
        assertEquals("T1", db.queryHistory().get(0).taskId);
        // form() takes recorded requests in arrival order and drops those that do not match, so
        // the create request has to be read before the query request.
        Map<String, String> f = form("aasr/v1/create");
        assertEquals("wav", f.get("format"));
        assertArrayEquals(bytes, Base64.getDecoder().decode(f.get("speech")));
        assertEquals("T1", form("aasr/v1/query").get("task_ids"));

        // Once the row has text, the same button opens TextNewsActivity with that text in "value"
        // instead of converting again.
        list.getChildAt(0).findViewById(R.id.iv_create_item_zwz).performClick();
        Intent t = next();
        assertEquals(TextNewsActivity.class.getName(), t.getComponent().getClassName());
        assertEquals("音频文字", t.getStringExtra("value"));
        TextNewsActivity news = start(TextNewsActivity.class, t);
        ((EditText) news.findViewById(R.id.et_text_msg)).setText("改好的文字");
        // Saving writes the edited text back into the row, puts it on the clipboard and finishes
        // the screen.
        news.findViewById(R.id.tv_title_right).performClick();
        assertEquals("改好的文字", db.queryHistory().get(0).text);
        assertEquals("改好的文字", clip());
        assertTrue(news.isFinishing());
    }

    /** Rules: LocationAudioAdapter's "文字" gate (free below 2, then VIP); updateAudioTaskId writes only rows with that task id. */
    @Test
    public void conversionGateAndTaskIds() {
        DBHelper2 db = new DBHelper2(app);
        // Saved in order a, b, c; because the list is newest first, c.wav is at index 0 and a.wav
        // (one) at index 2.
        DataEntity2 one = row(db, "/a.wav"), two = row(db, "/b.wav"), three = row(db, "/c.wav");
        login(false);
        // With one use recorded, the first tap is let through. No replies are registered, so the
        // server answers 404 with "not json" and the conversion ends in the failure toast.
        SPUtils.saveNumber("文字");
        LocationAudio2Activity a = start(LocationAudio2Activity.class, null);
        RecyclerView list = a.findViewById(R.id.rlv_location_audio);
        await(() -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.iv_create_item_zwz).performClick();
        await(() -> "语音转文字失败".equals(toast()));
        // A second recorded use reaches the limit of 2, so the tap now shows the VIP dialog.
        SPUtils.saveNumber("文字");
        list.getChildAt(0).findViewById(R.id.iv_create_item_zwz).performClick();
        assertNotNull(find(dialog(), "开通VIP可以无限使用改功能哟~"));

        // Rows one and two get task ids A and B, and row three gets none. The map holds A, which
        // matches a row, and X, which matches none, so only row one receives text.
        db.updateAudio(one.getId(), "A");
        db.updateAudio(two.getId(), "B");
        Map<String, String> done = new HashMap<>();
        done.put("A", "文A");
        done.put("X", "文X");
        db.updateAudioTaskId(done);
        List<DataEntity2> rows = db.queryHistory();
        assertEquals("文A", rows.get(2).text);
        assertNull(rows.get(1).text);
        assertNull(rows.get(0).text);
        assertEquals(three.getId(), rows.get(0).getId());
    }
}
