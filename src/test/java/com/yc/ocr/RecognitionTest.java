/*
 * Drives IdentifyOcrActivity against the mock server, whose replies are keyed by a path fragment,
 * for text, translation and table recognition, plus the error path and OkhttpManager's failure
 * codes. Each flow stubs the "oauth" token first, starts the activity with a type and a photo
 * path, waits for it to finish and reads the next started intent. The recorded request forms let
 * tests check what was sent, such as the base64 image and the translate signature. Custom
 * dispatchers wrap the existing one rather than replace it, so the replies lookup keeps answering.
 */
package com.yc.ocr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.yc.basis.http.BaseCallbackString;
import com.yc.basis.utils.File10Util;
import com.yc.ocr.HttpBaiDu.OkhttpManager;
import com.yc.ocr.ui.IdentifyOcrActivity;
import com.yc.ocr.ui.IdentifyOcrOkActivity;
import com.yc.ocr.ui.ReadAloudActivity;
import com.yc.ocr.ui.TranslationOcrActivity;
import com.yc.ocr.ui.WebLookFileOcrActivity;

import org.junit.Test;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RecognitionTest extends AppTest {
    /**
     * Token reply used by every recognition flow and reused by SpeechTest. expires_in is 2592000
     * seconds, which is 30 days.
     */
    static final String TOKEN = "{\"access_token\":\"T\",\"expires_in\":2592000}";

    /**
     * The type picks the flow as these tests use it: 1 text, 2 translation, 3 table.
     */
    private IdentifyOcrActivity identify(int type, String path) {
        replies.put("oauth", TOKEN);
        return start(IdentifyOcrActivity.class, new Intent().putExtra("type", type).putExtra("path", path));
    }

    /** Job 3: photo -> general_basic -> IdentifyOcrOkActivity; copy for a VIP; 转语音 -> ReadAloudActivity. */
    @Test
    public void textRecognition() throws Exception {
        replies.put("general_basic", "{\"words_result_num\":2,\"words_result\":[{\"words\":\"第一行\"},{\"words\":\"第二行\"}]}");
        String photo = photo();
        IdentifyOcrActivity a = identify(1, photo);
        await(a::isFinishing);
        // The "image" field must be exactly the photo file's bytes in base64, with no resizing or
        // re-encoding.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), Base64.getDecoder().decode(form("general_basic").get("image")));
        Intent ok = next();
        assertEquals(IdentifyOcrOkActivity.class.getName(), ok.getComponent().getClassName());
        // Recognized lines are joined with "\n" in result order.
        assertEquals("第一行\n第二行", ok.getStringExtra("value"));
        login(true);
        IdentifyOcrOkActivity b = start(IdentifyOcrOkActivity.class, ok);
        clickText(b.getWindow().getDecorView(), "复制");
        assertEquals("第一行\n第二行", clip());
        // The title-right button passes the same recognized text on to ReadAloudActivity.
        b.findViewById(R.id.tv_title_right).performClick();
        Intent read = next();
        assertEquals(ReadAloudActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("第一行\n第二行", read.getStringExtra("value"));
    }

    /** Job 4: OCR then translation (signed) -> TranslationOcrActivity with yw and fy. */
    @Test
    public void photoTranslation() throws Exception {
        replies.put("general_basic", "{\"words_result\":[{\"words\":\"你好\"}]}");
        replies.put("translate", "{\"from\":\"zh\",\"to\":\"en\",\"trans_result\":[{\"src\":\"你好\",\"dst\":\"hello\"}]}");
        IdentifyOcrActivity a = identify(2, photo());
        await(a::isFinishing);
        Intent t = next();
        assertEquals(TranslationOcrActivity.class.getName(), t.getComponent().getClassName());
        assertEquals("你好", t.getStringExtra("yw"));
        assertEquals("hello", t.getStringExtra("fy"));
        Map<String, String> f = form("translate");
        assertEquals("你好", f.get("q"));
        assertEquals("en", f.get("to"));
        String id = app.getString(R.string.baidu_fanyi_appid);
        // The expected sign is the MD5 of appid + q + salt + key in UTF-8, using the salt the app
        // actually sent. %032x restores the leading zeros that BigInteger drops, so a digest
        // starting with byte 0x0a prints as "0a…" and not "a…".
        byte[] md5 = MessageDigest.getInstance("MD5").digest((id + "你好" + f.get("salt") + app.getString(R.string.baidu_fanyi_key)).getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), f.get("sign"));
    }

    /** Job 5: form_ocr request, poll (running, then done), .xls download -> WebLookFileOcrActivity; save to Download; share. */
    @Test
    public void tableRecognition() throws Exception {
        replies.put("form_ocr/request", "{\"log_id\":1,\"result\":[{\"request_id\":\"R1\"}]}");
        replies.put("get_request_result", "{\"result\":{\"ret_code\":2,\"ret_msg\":\"进行中\",\"percent\":50}}");
        replies.put("file/R1.xls", "xls-table");
        // Counts get_request_result polls; on the second one the wrapper swaps the reply to done,
        // so the app must poll again after a running answer.
        AtomicInteger polls = new AtomicInteger();
        Dispatcher d = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                if (r.getPath().contains("get_request_result") && polls.incrementAndGet() == 2) {
                    // ret_code 3 with result_data set to the mock server URL of the file, whose
                    // reply is "xls-table".
                    replies.put("get_request_result", "{\"result\":{\"ret_code\":3,\"percent\":100,\"result_data\":\"" + server.url("/baidu/file/R1.xls") + "\"}}");
                }
                // Hands every request on to the original dispatcher so the replies map still
                // answers.
                return d.dispatch(r);
            }
        });
        IdentifyOcrActivity a = identify(3, photo());
        // The first poll is sent without advancing time. Later polls wait on the main looper
        // clock, so each check idles 200 ms until the activity finishes.
        await(() -> polls.get() == 1);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return a.isFinishing();
        });
        // Exactly two polls: one running and one done, with none after done.
        assertEquals(2, polls.get());
        assertEquals("R1", form("get_request_result").get("request_id"));
        Intent w = next();
        assertEquals(WebLookFileOcrActivity.class.getName(), w.getComponent().getClassName());
        File xls = new File(w.getStringExtra("path"));
        // The download lands in File10Util's "file" directory and holds the body of the file
        // reply.
        assertEquals(File10Util.getFilePath("file"), xls.getParent());
        assertEquals("xls-table", new String(Files.readAllBytes(xls.toPath())));

        WebLookFileOcrActivity look = start(WebLookFileOcrActivity.class, w);
        look.findViewById(R.id.tv_identify_ok_bc).performClick();
        // The toast text ends with a space and must match exactly.
        await(() -> "已成功保存到 Download ".equals(toast()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), xls.getName());
        assertEquals("xls-table", new String(Files.readAllBytes(saved.toPath())));
        look.findViewById(R.id.tv_identify_ok_fx).performClick();
        // Sharing goes through a chooser, so the SEND intent is the EXTRA_INTENT of the started
        // intent.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(xls.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    /** Rule: a recognition error JSON is toasted and the scan animation stops; nothing opens. */
    @Test
    public void recognitionErrorStopsScan() throws Exception {
        replies.put("general_basic", "{\"error_code\":216200,\"error_msg\":\"empty image\"}");
        // The latch holds every server request until it is released, so the scan animation can be
        // checked while recognition is still pending.
        CountDownLatch hold = new CountDownLatch(1);
        Dispatcher d = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                hold.await();
                return d.dispatch(r);
            }
        });
        IdentifyOcrActivity a = identify(1, photo());
        View scan = a.findViewById(R.id.iv_identify_dh);
        // Animation.cancel sets the start time to Long.MIN_VALUE. Any other value means the scan
        // is still running, and that value after the error means it was cancelled.
        assertNotEquals(Long.MIN_VALUE, scan.getAnimation().getStartTime());
        hold.countDown();
        // The toast is a fixed prefix followed by the server's error_msg.
        await(() -> "文字识别失败：empty image".equals(toast()));
        assertEquals(Long.MIN_VALUE, scan.getAnimation().getStartTime());
        assertFalse(a.isFinishing());
        // No activity is started after a recognition error.
        assertNull(next());
    }

    /** Rule: OkhttpManager codes: "3" offline, "2" bad URL, "2"/服务器繁忙 for non-JSON, success for JSON. */
    @Test
    public void okhttpFailureCodes() {
        // Holds the last callback as "code msg" or "ok json".
        AtomicReference<String> got = new AtomicReference<>();
        BaseCallbackString cb = new BaseCallbackString() {
            public void success(String json) {
                got.set("ok " + json);
            }

            public void failureBack(String code, String msg, boolean bl) {
                got.set(code + " " + msg);
            }
        };
        FormBody body = new FormBody.Builder().add("a", "1").build();
        String base = app.getString(R.string.base_url);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the post fails at once with code 3 and an empty message. The
        // network is restored afterwards so the later cases reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        OkhttpManager.getInstance().post(base + "json", body, false, cb);
        assertEquals("3 ", got.get());
        shadowOf(cm).setActiveNetworkInfo(net);
        // An unparsable URL also fails at once, with code "2".
        OkhttpManager.getInstance().post("not a url", body, false, cb);
        assertEquals("2 ", got.get());
        // Cleared first so the await sees this call's asynchronous callback and not the previous
        // result.
        got.set(null);
        OkhttpManager.getInstance().post(base + "html", body, false, cb);
        await(() -> got.get() != null);
        assertEquals("2 服务器繁忙", got.get());
        got.set(null);
        // Once a JSON reply is set, the same path succeeds and the raw body is passed through.
        replies.put("json", "{\"code\":200}");
        OkhttpManager.getInstance().post(base + "json", body, false, cb);
        await(() -> got.get() != null);
        assertEquals("ok {\"code\":200}", got.get());
    }
}
