package com.yc.ocr;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.yc.basis.entity.User;
import com.yc.basis.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import standin.MediaStoreProvider;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app tests: the device is Robolectric with the MediaStore stand-in registered, and the
 * servers named in settings.xml (localhost:8866) are played by a MockWebServer answering by path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppTest.ShadowImagesMedia.class)
public abstract class AppTest {
    protected Application app;
    protected MockWebServer server;
    /** path fragment -> JSON body; the first key the request path contains answers it */
    protected Map<String, String> replies = new ConcurrentHashMap<>();

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Each test is a fresh device with new folders; FileProvider keeps the last one's roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, String> e : replies.entrySet()) {
                    if (request.getPath().contains(e.getKey())) {
                        return new MockResponse().setBody(e.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404).setBody("not json");
            }
        };
        // Another run on this machine may hold the port for a while: wait for it.
        for (int i = 0; ; i++) {
            server = new MockWebServer();
            server.setDispatcher(dispatcher);
            try {
                server.start(8866);
                return;
            } catch (BindException e) {
                if (i > 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** Runs the main looper until done, as a device would while workers and the server answer. */
    protected void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent == null ? new Intent(app, c) : intent.setClass(app, c)).setup().get();
    }

    protected Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the shown view whose text is the given one (dialog buttons, rows). */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The window of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The form fields of the next request whose path holds frag. */
    protected Map<String, String> form(String frag) throws Exception {
        RecordedRequest r;
        while (!(r = server.takeRequest(10, TimeUnit.SECONDS)).getPath().contains(frag)) ;
        Map<String, String> m = new HashMap<>();
        for (String kv : r.getBody().readUtf8().split("&")) {
            String[] p = kv.split("=", 2);
            m.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
        }
        return m;
    }

    protected String clip() {
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The test's own call: stores a logged-in user, a VIP one only when asked. */
    protected static void login(boolean vip) {
        User user = new User();
        user.id = "1";
        user.name = "138****8000";
        user.time = vip ? System.currentTimeMillis() + 86400000L : 0;
        SPUtils.setToken("token");
        SPUtils.setUser(user);
    }

    /** A photo as the camera or the gallery would leave it. */
    protected String photo(String name, int color) throws IOException {
        return photo(name, color, 120, 80);
    }

    protected String photo(String name, int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    protected String photo() throws IOException {
        return photo("photo.png", Color.BLUE);
    }

    /** The device's MediaStore.Images.Media.getBitmap reads the provider; Robolectric's returns a blank. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
