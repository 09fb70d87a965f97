/*
 * Covers the photo composition screens. SelectPhotoOkOcrActivity lists the paths given in
 * "photos", and its "下一步" opens LongPictureOcrActivity for type 3 or FreeFightOcrActivity for type
 * 2. The long picture stacks the photos top to bottom. The free collage takes a background from a
 * picked photo or a colour list and applies a chosen ratio. The editor either returns an edited
 * "path" to the list or saves and shares when opened from home. Every photo is a solid-colour PNG
 * from AppTest.photo, so single-pixel checks show which photo ended up where.
 */
package com.yc.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.DeviceUtils;
import com.yc.ocr.ui.EditPhotoOcrActivity;
import com.yc.ocr.ui.FreeFightOcrActivity;
import com.yc.ocr.ui.LongPictureOcrActivity;
import com.yc.ocr.ui.MainActivity;
import com.yc.ocr.ui.SelectPhotoOkOcrActivity;
import com.yc.ocr.ui.ShareOcrActivity;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollageTest extends FlowTest {

    /**
     * Opens the photo list directly with the given type and paths, skipping the home screen and
     * the picker.
     */
    private SelectPhotoOkOcrActivity list(int type, String... photos) {
        return start(SelectPhotoOkOcrActivity.class, new Intent().putExtra("type", type)
                .putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(photos))));
    }

    /** Job 7: 拼长图 from home (2-9 photos) -> list -> long picture in order, saved with login + VIP, shared. */
    @Test
    public void longPictureSavedAndShared() throws Exception {
        String red = photo("r.png", Color.RED), green = photo("g.png", Color.GREEN);
        // The home button asks the picker for 2 to 9 photos, and the chosen paths reach a list of
        // type 3 (long picture).
        Intent pick = fromHome(R.id.tv_one_pct, false, red, green);
        assertEquals(9, pick.getIntExtra("max", 0));
        assertEquals(2, pick.getIntExtra("min", 0));
        Intent ok = awaitNext(SelectPhotoOkOcrActivity.class);
        assertEquals(3, ok.getIntExtra("type", 0));
        clickText(decor(start(SelectPhotoOkOcrActivity.class, ok)), "下一步");
        Intent in = awaitNext(LongPictureOcrActivity.class);
        assertEquals(Arrays.asList(red, green), in.getStringArrayListExtra("photos"));
        LongPictureOcrActivity lp = start(LongPictureOcrActivity.class, in);
        item(lp.findViewById(R.id.rlv_long_picture), 1);
        login(true);
        clickText(decor(lp), "保存");
        Bitmap image = saved(awaitNext(ShareOcrActivity.class));
        // Each 120x80 photo is scaled to width dip2px(375) with its ratio kept. For example, if
        // dip2px(375) is 375, then h is 375*80/120 = 250, and two photos make a picture 500 tall.
        int h = DeviceUtils.dip2px(375) * 80 / 120;
        assertEquals(2 * h, image.getHeight());
        // Red two pixels from the top and green two pixels from the bottom show the photos are
        // stacked in list order.
        assertEquals(Color.RED, image.getPixel(image.getWidth() / 2, 2));
        assertEquals(Color.GREEN, image.getPixel(image.getWidth() / 2, 2 * h - 2));
    }

    /** Job 8: 自由拼: type 2 -> collage; own photo background (sampled), sub-lists and back arrow; 2:3 ratio; saved with the chosen colour, shared. */
    @Test
    public void freeCollageSavedWithBackground() throws Exception {
        String red = photo("r.png", Color.RED), green = photo("g.png", Color.GREEN);
        clickText(decor(list(2, red, green)), "下一步");
        Intent in = awaitNext(FreeFightOcrActivity.class);
        assertEquals(Arrays.asList(red, green), in.getStringArrayListExtra("photos"));
        FreeFightOcrActivity ff = start(FreeFightOcrActivity.class, in);
        FrameLayout canvas = ff.findViewById(R.id.fl_free_fight_photo);
        // One child view per photo passed in.
        assertEquals(2, canvas.getChildCount());
        RecyclerView rlv = ff.findViewById(R.id.rlv_free_fight);
        View back = ff.findViewById(R.id.iv_free_fight_bg_back);
        ff.findViewById(R.id.tv_free_fight_bg).performClick();
        // The background button shows a top list of 5 entries, and entry 0 opens the photo picker.
        assertEquals(5, rlv.getAdapter().getItemCount());
        item(rlv, 0).performClick();
        Intent pick = awaitNext(SelectPhotoActivity.class);
        // The picked photo is 2000x2000. The resulting background width is at least the canvas
        // width but below 2000, so the image was decoded at a reduced size rather than in full.
        String big = photo("big.png", Color.GRAY, 2000, 2000);
        shadowOf(ff).receiveResult(pick, -1, new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.singletonList(big))));
        int w = ((BitmapDrawable) canvas.getBackground()).getBitmap().getWidth();
        assertTrue(w + "", w >= canvas.getWidth() && w < 2000);
        // Entry 3 opens a sub-list of 10 and shows the back arrow. Back returns to the top 5 and
        // hides the arrow again.
        item(rlv, 3).performClick();
        assertEquals(10, rlv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(5, rlv.getAdapter().getItemCount());
        assertEquals(View.GONE, back.getVisibility());
        // The colour icon of entry 2 opens a 25-entry list. Picking entry 4 and going back marks
        // entry 2 as selected, once the looper has run.
        item(rlv, 2).findViewById(R.id.iv_puzzle_bg_item_ys).performClick();
        assertEquals(25, rlv.getAdapter().getItemCount());
        item(rlv, 4).performClick();
        back.performClick();
        await(() -> item(rlv, 2).findViewById(R.id.iv_puzzle_bg_item_select).getVisibility() == View.VISIBLE);
        // Entry 1 of the ratio list is 2:3: the canvas height becomes the group's height and the
        // width becomes height*2/3, so a group 900 tall gives a canvas 600 wide.
        ff.findViewById(R.id.tv_free_fight_bk).performClick();
        item(rlv, 1).performClick();
        ViewGroup.LayoutParams lp = canvas.getLayoutParams();
        assertEquals(ff.findViewById(R.id.fl_free_fight_group).getHeight(), lp.height);
        assertEquals(lp.height * 2 / 3, lp.width);
        // The new layout params take effect only after a layout pass, so the test waits before
        // saving.
        await(() -> canvas.getWidth() == lp.width);
        clickText(decor(ff), "保存");
        Bitmap image = saved(awaitNext(ShareOcrActivity.class));
        // The saved image is the canvas at its size, and its corner pixel matches R.drawable.bg_5,
        // the background left by the colour choice.
        assertEquals(canvas.getWidth(), image.getWidth());
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.bg_5).getPixel(0, 0), image.getPixel(1, 1));
    }

    /** Job 9: 图片编辑 from the photo list returns the edited "path" in place; from home it saves and shares. */
    @Test
    public void editReturnsPathOrSaves() throws Exception {
        String red = photo("r.png", Color.RED), blue = photo();
        SelectPhotoOkOcrActivity ok = list(3, red, blue);
        // Row 1 holds the blue photo. Opening it from the list passes "className" along with
        // "path", and the editor then returns the result instead of saving.
        item(ok.findViewById(R.id.rlv_select_photo_ok), 1).performClick();
        Intent in = awaitNext(EditPhotoOcrActivity.class);
        assertEquals(blue, in.getStringExtra("path"));
        assertEquals("SelectPhotoOk2Activity", in.getStringExtra("className"));
        EditPhotoOcrActivity edit = start(EditPhotoOcrActivity.class, in);
        item(edit.findViewById(R.id.rlv_edit_photo_data), 1).performClick();
        clickText(decor(edit), "完成");
        Intent result = shadowOf(edit).getResultIntent();
        String edited = result.getStringExtra("path");
        // Pure blue has red 0 and blue 255, so equal red and blue channels at the centre prove the
        // chosen edit changed the pixels.
        int c = BitmapFactory.decodeFile(edited).getPixel(60, 40);
        assertEquals(Color.red(c), Color.blue(c));
        // The list takes the returned path in place of the blue photo, so the order stays red
        // first, then the edited one.
        shadowOf(ok).receiveResult(in, shadowOf(edit).getResultCode(), result);
        clickText(decor(ok), "下一步");
        assertEquals(Arrays.asList(red, edited), awaitNext(LongPictureOcrActivity.class).getStringArrayListExtra("photos"));

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_one_tpbj).performClick();
        // "拍照" fires ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri. The test plays the camera by
        // writing the red PNG into that uri and returning RESULT_OK (-1) with no data, as camera
        // apps do when they write to EXTRA_OUTPUT.
        clickText(dialog(), "拍照");
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(new File(red).toPath()));
        }
        shadowOf(main).receiveResult(camera, -1, null);
        in = awaitNext(EditPhotoOcrActivity.class);
        // The editor receives a file path whose content is the captured red photo.
        assertEquals(Color.RED, BitmapFactory.decodeFile(in.getStringExtra("path")).getPixel(60, 40));
        clickText(decor(start(EditPhotoOcrActivity.class, in)), "保存");
        Bitmap image = saved(awaitNext(ShareOcrActivity.class));
        // Saving from home keeps the photo's own 120-pixel width and colour before sharing.
        assertEquals(120, image.getWidth());
        assertEquals(Color.RED, image.getPixel(60, 40));
    }

    /** Rules of the photo list: at least 2 to go on, at most 9, and delete after a drag removes the dragged photo. */
    @Test
    public void photoListLimitsAndDeleteAfterDrag() throws Exception {
        String a = photo("a.png", Color.RED), b = photo();
        // With one photo, "下一步" shows the 2-photo minimum toast and starts nothing.
        SelectPhotoOkOcrActivity ok = list(3, a);
        RecyclerView rlv = ok.findViewById(R.id.rlv_select_photo_ok);
        clickText(decor(ok), "下一步");
        assertEquals("请选择最少2张图片", toast());
        assertNull(next());
        // Row 1 is the add tile after the single photo. The picker's max of 8 is the limit of 9
        // minus the 1 already listed.
        item(rlv, 1).performClick();
        Intent pick = awaitNext(SelectPhotoActivity.class);
        assertEquals(8, pick.getIntExtra("max", 0));
        // Eight more copies make 9 photos, so the add tile moves to row 9 and tapping it is
        // refused with the 9-photo toast.
        shadowOf(ok).receiveResult(pick, -1, new Intent().putStringArrayListExtra("data", new ArrayList<>(Collections.nCopies(8, b))));
        item(rlv, 9).performClick();
        assertEquals("最多只能选择9张图片哦", toast());
        assertNull(next());

        // ItemTouchHelper attaches itself as an item decoration and keeps its callback in the
        // private mCallback. Calling onMove from 0 to 1 simulates a drag without touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(rlv.getItemDecorationAt(0))).onMove(rlv,
                rlv.findViewHolderForAdapterPosition(0), rlv.findViewHolderForAdapterPosition(1));
        // After the move, photo a sits at position 1, so deleting row 1 must remove a and leave
        // exactly the eight copies of b.
        item(rlv, 1).findViewById(R.id.iv_photo_ok_item_delete).performClick();
        clickText(decor(ok), "下一步");
        assertEquals(Collections.nCopies(8, b), awaitNext(LongPictureOcrActivity.class).getStringArrayListExtra("photos"));
    }
}
