/*
 * Drives the ID card flow. For each side, CardActivity starts CameraActivity with type 1 or 2; the
 * test fires the fake surface's callbacks, takes the picture, and feeds the camera's result back.
 * "下一步" is refused until both sides exist, and then it opens CardSaveActivity with the paths as
 * "zm" and "bm". Saving starts nothing until the user is logged in, and then it opens
 * ShareOcrActivity and finishes both screens.
 */
package com.yc.ocr;

import android.Manifest;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.yc.ocr.ui.CameraActivity;
import com.yc.ocr.ui.CardActivity;
import com.yc.ocr.ui.CardSaveActivity;
import com.yc.ocr.ui.ShareOcrActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends FlowTest {

    /** Job 6: 身份证: camera for each side, then save (login + VIP) to gallery + history and share. */
    @Test
    public void bothSidesSavedAndShared() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CardActivity card = start(CardActivity.class, null);
        String[] paths = new String[2];
        for (int side = 1; side <= 2; side++) {
            card.findViewById(side == 1 ? R.id.tv_card_front : R.id.tv_card_back).performClick();
            Intent in = awaitNext(CameraActivity.class);
            assertEquals(side, in.getIntExtra("type", 0));
            CameraActivity camera = start(CameraActivity.class, in);
            SurfaceView sv = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_view)).getChildAt(0);
            // Robolectric's SurfaceView never creates a surface by itself, so the test calls
            // surfaceCreated on every registered callback; without this, the camera view's setup
            // on surface creation would never run.
            ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
            camera.findViewById(R.id.take_photo_button).performClick();
            // The camera finishes itself once the photo is written, so the main looper is idled
            // until then, and the result intent carries the file in "path".
            await(camera::isFinishing);
            Intent result = shadowOf(camera).getResultIntent();
            paths[side - 1] = result.getStringExtra("path");
            assertTrue(new File(paths[side - 1]).exists());
            // The camera's own result code and intent are delivered against the intent
            // CardActivity started, so it records the side it asked for.
            shadowOf(card).receiveResult(in, shadowOf(camera).getResultCode(), result);
            if (side == 1) {
                // With only the front taken, "下一步" shows "请先选择图片" and starts no activity.
                clickText(decor(card), "下一步");
                assertEquals("请先选择图片", toast());
                assertNull(next());
            }
        }
        clickText(decor(card), "下一步");
        Intent next = awaitNext(CardSaveActivity.class);
        assertEquals(paths[0], next.getStringExtra("zm"));
        assertEquals(paths[1], next.getStringExtra("bm"));

        CardSaveActivity save = start(CardSaveActivity.class, next);
        // Before login, "完成" starts nothing; the same tap after a VIP login goes on to sharing.
        clickText(decor(save), "完成");
        assertNull(next());
        login(true);
        clickText(decor(save), "完成");
        Intent share = awaitNext(ShareOcrActivity.class);
        // The shared image is as tall as ll_card_ok, which shows that the saved picture is a
        // capture of that layout.
        assertEquals(save.findViewById(R.id.ll_card_ok).getHeight(), saved(share).getHeight());
        assertTrue(save.isFinishing() && card.isFinishing());
    }
}
