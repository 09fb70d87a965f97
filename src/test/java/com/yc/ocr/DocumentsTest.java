/*
 * Checks the document tab of MainActivity, which lists the files in
 * File10Util.getFilePath("file"). Files are written there with set modification times to control
 * the order. Image rows open PhotoLookActivity; other rows fire ACTION_VIEW with a FileProvider
 * uri and a MIME type from the extension. The edit icon opens a name dialog whose outcome is read
 * from the toast, and the delete icon confirms before removing the file. The second test also
 * calls MeFileAdapter.fixFileName directly for directory, collision and extension cases.
 */
package com.yc.ocr;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.ui.PhotoLookActivity;
import com.yc.basis.utils.File10Util;
import com.yc.ocr.adapter.MeFileAdapter;
import com.yc.ocr.ui.MainActivity;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DocumentsTest extends AppTest {

    /**
     * A one-byte file; its modification time decides its place in the newest-first list.
     */
    private static File file(String name, long time) throws IOException {
        File f = new File(File10Util.getFilePath("file"), name);
        Files.write(f.toPath(), new byte[]{1});
        f.setLastModified(time);
        return f;
    }

    /**
     * Each call starts a new MainActivity and switches to the tab, then waits until position 0 is
     * bound so rows can be read.
     */
    private RecyclerView tab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_main_two).performClick();
        RecyclerView rlv = main.findViewById(R.id.rlv_two);
        await(() -> rlv.findViewHolderForAdapterPosition(0) != null);
        return rlv;
    }

    private static View row(RecyclerView rlv, int position, int id) {
        return rlv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String name(RecyclerView rlv, int position) {
        return ((TextView) row(rlv, position, R.id.tv_two_item_name)).getText().toString();
    }

    /**
     * The dialog is prefilled with the current name, which is replaced; the resulting toast is the
     * outcome.
     */
    private String rename(RecyclerView rlv, String name) {
        row(rlv, 0, R.id.iv_two_item_bj).performClick();
        ((EditText) dialog().findViewById(R.id.et_dialog_edit)).setText(name);
        clickText(dialog(), "确定");
        return toast();
    }

    /** Job 13: 文档 tab: newest first; image -> viewer, other -> other app; rename keeps the extension; delete. */
    @Test
    public void listOpenRenameDelete() throws Exception {
        // The xls file is newer (1700000000000 ms against 1600000000000), so it is listed first.
        File png = file("scan.png", 1600000000000L), xls = file("table.xls", 1700000000000L);
        RecyclerView rlv = tab();
        assertEquals(2, rlv.getAdapter().getItemCount());
        assertEquals("table.xls", name(rlv, 0));
        assertEquals("scan.png", name(rlv, 1));
        rlv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent look = next();
        assertEquals(PhotoLookActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(png.getPath(), look.getStringExtra("path"));
        rlv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // FileProvider builds the content uri from the file's path; AppTest clears its root cache,
        // so the uri reflects this test's folders.
        assertEquals("content://com.yc.ocr.fileprovider/app/file/table.xls", open.getData().toString());
        assertEquals("application/vnd.ms-excel", open.getType());

        row(rlv, 0, R.id.iv_two_item_bj).performClick();
        assertEquals("table.xls", ((EditText) dialog().findViewById(R.id.et_dialog_edit)).getText().toString());
        // Only the base name is typed; the ".xls" extension is added back and the space is kept.
        assertEquals("修改成功", rename(rlv, "表格 一"));
        assertFalse(xls.exists());
        assertTrue(new File(xls.getParent(), "表格 一.xls").exists());
        await(() -> name(rlv, 0).equals("表格 一.xls"));

        // After the rename, the xls file is still newest, so scan.png remains at position 1.
        row(rlv, 1, R.id.iv_two_item_sc).performClick();
        clickText(dialog(), "确定");
        assertFalse(png.exists());
        await(() -> rlv.getAdapter().getItemCount() == 1);
    }

    /** Rule: names with . / \ : * ? " < > | are refused, a blank one or another file's fails; fixFileName keeps the last extension. */
    @Test
    public void renameRules() throws Exception {
        File f = file("a.b.png", 1000);
        RecyclerView rlv = tab();
        // Every forbidden character gets the same refusal toast, including "." so an extension
        // can't be typed. The file keeps its name throughout.
        for (String bad : new String[]{"x.y", "x/y", "x\\y", "x:y", "x*y", "x?y", "x\"y", "x<y", "x>y", "x|y"}) {
            assertEquals(bad, "不支持 \"./:*?<>|", rename(rlv, bad));
        }
        // A blank name is not refused but fails, and the file stays as it was.
        assertEquals("修改失败", rename(rlv, "   "));
        assertTrue(f.exists());
        File dir = new File(f.getParent(), "d");
        dir.mkdir();
        // For a directory, no extension is added and " e " still yields a directory; a second call
        // on the old path "d" gives null.
        assertTrue(MeFileAdapter.fixFileName(dir.getPath(), " e ").isDirectory());
        assertNull(MeFileAdapter.fixFileName(dir.getPath(), "x"));
        // Only the last extension of "a.b.png" is kept, so "c" becomes c.png, not c.b.png, and the
        // old file is gone.
        assertEquals("c.png", MeFileAdapter.fixFileName(f.getPath(), "c").getName());
        assertFalse(f.exists());
        File g = file("g.png", 2000);
        // c.png already exists, so renaming g.png to "c" returns null and g.png is left in place.
        assertNull(MeFileAdapter.fixFileName(g.getPath(), "c"));
        assertTrue(g.exists());
    }
}
