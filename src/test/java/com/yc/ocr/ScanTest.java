/*
 * Runs the document-scan flow end to end with a blue 800×300 photo: the home button and album
 * choice, rotation and reset on the crop screen, a filter row on the save screen, then saving and
 * sharing. Each hop is checked through the intent extras and, at the end, through the saved
 * MediaStore image.
 */
package com.yc.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.yc.ocr.ui.PhotoCorrectOcrActivity;
import com.yc.ocr.ui.PhotoCorrectSaveOcrActivity;
import com.yc.ocr.ui.ShareOcrActivity;

import org.junit.Test;

import me.pqpo.smartcropperlib.view.CropImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScanTest extends FlowTest {

    /**
     * Job 2: 文件扫描 from its home button: crop, rotate/reset, filter, save (gallery + history), share.
     * The landscape photo is wider than the layout is tall, so at 90° it is saved whole, turned.
     */
    @Test
    public void scanSavesAndShares() throws Exception {
        String photo = photo("photo.png", Color.BLUE, 800, 300);
        // A "max" extra of 1 limits the picker to one photo.
        assertEquals(1, fromHome(R.id.tv_one_wjsm, true, photo).getIntExtra("max", 0));
        Intent in = awaitNext(PhotoCorrectOcrActivity.class);
        assertEquals(photo, in.getStringExtra("path"));
        PhotoCorrectOcrActivity correct = start(PhotoCorrectOcrActivity.class, in);
        CropImageView crop = correct.findViewById(R.id.iv_crop);
        await(() -> crop.getDrawable() != null);
        View turn = correct.findViewById(R.id.tv_photo_correct_xz);
        // Two 90° turns reach 180. The reset (hy) button then returns rotation to 0, so the next
        // single turn gives 90, not 270.
        turn.performClick();
        turn.performClick();
        assertEquals(180, crop.getRotation(), 0);
        correct.findViewById(R.id.tv_photo_correct_hy).performClick();
        turn.performClick();
        assertEquals(90, crop.getRotation(), 0);
        clickText(decor(correct), "下一步");
        Intent next = awaitNext(PhotoCorrectSaveOcrActivity.class);
        assertEquals(90, next.getIntExtra("rotation", 0));
        // The file handed on still holds the unrotated 800-wide image; the rotation travels only
        // as the extra.
        assertEquals(800, BitmapFactory.decodeFile(next.getStringExtra("path")).getWidth());

        PhotoCorrectSaveOcrActivity save = start(PhotoCorrectSaveOcrActivity.class, next);
        // Selects row 1 of the filter list after waiting for it to bind.
        item(save.findViewById(R.id.rlv_correct_save), 1).performClick();
        clickText(decor(save), "保存");
        Intent share = awaitNext(ShareOcrActivity.class);
        Bitmap image = saved(share);
        int w = image.getWidth(), h = image.getHeight();
        // Width over height must be 300/800, within 2 px, for the image turned 90°. For example, a
        // height of 800 needs a width of about 300.
        assertEquals(h * 300f / 800, w, 2);
        for (int[] p : new int[][]{{w / 2, h / 2}, {0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}}) {
            int c = image.getPixel(p[0], p[1]);
            // The centre and all four corners must be opaque with red equal to blue and blue under
            // 100. So the filter removed the pure blue, and the image reaches every edge.
            assertTrue(Integer.toHexString(c), Color.alpha(c) == 255 && Color.red(c) == Color.blue(c) && Color.blue(c) < 100);
        }
        // Both editing screens close once saving succeeds.
        await(correct::isFinishing);
        assertTrue(save.isFinishing());

        start(ShareOcrActivity.class, share).findViewById(R.id.tv_share).performClick();
        // The share button opens a chooser, so the SEND intent is read from its EXTRA_INTENT.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse(share.getStringExtra("photo")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
