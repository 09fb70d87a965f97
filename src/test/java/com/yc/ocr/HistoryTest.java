/*
 * Checks DBHelper's history reads against the media provider. Rows come back per type, newest
 * first. A row whose URI no longer resolves is left out of the results and is also removed from
 * the table, as the raw row count shows.
 */
package com.yc.ocr;

import android.graphics.Bitmap;
import android.net.Uri;

import com.yc.ocr.db.DBHelper;
import com.yc.ocr.db.DBManager;
import com.yc.ocr.db.HistoryEntity;
import com.yc.ocr.utils.SaveUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class HistoryTest extends AppTest {

    /**
     * Keeps the rows' url fields in their returned order so the ordering can be asserted.
     */
    private static List<String> urls(List<HistoryEntity> rows) {
        List<String> urls = new ArrayList<>();
        for (HistoryEntity e : rows) urls.add(e.url);
        return urls;
    }

    /** DBHelper history: type-1 rows newest first, kept only while MediaStore resolves them (a gone provider too); the others are deleted. */
    @Test
    public void historyFollowsMediaStore() {
        DBHelper db = new DBHelper(app);
        String[] uris = new String[3];
        for (int i = 0; i < 3; i++) {
            uris[i] = SaveUtils.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            assertTrue(db.save(uris[i], 1));
        }
        // A type-2 row for an existing image, which must not show up in type-1 results.
        db.save(uris[0], 2);
        // Two type-1 rows that cannot resolve: an empty URL and an unknown authority.
        db.save("", 1);
        db.save("content://gone/1", 1);
        assertEquals(Arrays.asList(uris[2], uris[1], uris[0]), urls(db.getDataEntities(1)));
        // Deleting through the resolver removes the image, so the next type-1 read must drop
        // uris[1].
        assertEquals(1, app.getContentResolver().delete(Uri.parse(uris[1]), null, null));
        assertEquals(Arrays.asList(uris[2], uris[0]), urls(db.getDataEntities(1)));
        assertEquals(3, new DBManager(app).getReadableDatabase().compileStatement("select count(*) from history").simpleQueryForLong());
        assertEquals(Arrays.asList(uris[0]), urls(db.getDataEntities(2)));
    }
}
