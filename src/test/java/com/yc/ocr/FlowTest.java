/*
 * Shared helpers for the flow tests built on AppTest. They wait on the queue of started
 * activities, drive the home screen into the photo picker and answer it with chosen paths, wait
 * for RecyclerView rows to bind, and check that a saved image is both recorded in history and
 * readable through the content resolver. fromHome depends on awaitNext, so the picker intent must
 * be the next activity started after the button click or the dialog choice.
 */
package com.yc.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.ocr.db.DBHelper;
import com.yc.ocr.db.HistoryEntity;
import com.yc.ocr.ui.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public abstract class FlowTest extends AppTest {

    /**
     * Polls next() until an intent appears and fails if the started activity is not c. The intent
     * is held in a one-element array because the lambda cannot assign a local variable.
     */
    protected Intent awaitNext(Class<?> c) {
        Intent[] i = new Intent[1];
        await(() -> (i[0] = next()) != null);
        assertEquals(c.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /**
     * Storage permissions are granted before MainActivity starts. After the click, and the
     * optional 相册选择 choice in the dialog, the picker is answered with result code -1 (RESULT_OK)
     * and the paths under "data". The picker intent is returned so callers can read its extras,
     * such as "max".
     */
    protected Intent fromHome(int button, boolean dialog, String... paths) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start(MainActivity.class, null);
        await(() -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        if (dialog) clickText(dialog(), "相册选择");
        Intent pick = awaitNext(com.yc.basis.ui.SelectPhotoActivity.class);
        shadowOf(main).receiveResult(pick, -1, new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(paths))));
        return pick;
    }

    protected static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * findViewHolderForAdapterPosition returns null until the row is laid out, so this waits
     * before reading the view.
     */
    protected View item(RecyclerView rlv, int position) {
        await(() -> rlv.findViewHolderForAdapterPosition(position) != null);
        return rlv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected Bitmap saved(Intent share) throws Exception {
        String url = share.getStringExtra("photo");
        boolean row = false;
        DBHelper db = new DBHelper(app);
        // row is OR-ed across every type-1 row, so one matching row is enough.
        for (HistoryEntity h : db.getDataEntities(1)) row |= url.equals(h.url);
        db.close();
        // The share URL must match a history row and be a MediaStore content URI before it is
        // decoded.
        assertTrue(url, row && url.startsWith("content://media/"));
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(url))) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
