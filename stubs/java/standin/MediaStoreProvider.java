package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media"). Rows live in an in-memory SQLite table,
 * their files under the app's files dir (media/<table>/). Uris: content://media/<volume>/<table>/media[/<id>]
 * (images, audio, video) and content://media/<volume>/file[/<id>] (every row).
 */
public class MediaStoreProvider extends ContentProvider {
    private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList("_data", "mime_type", "_display_name",
            "title", "relative_path", "date_added", "date_modified", "datetaken", "_size", "is_pending", "width",
            "height", "duration", "media_type", "kind", "image_id", "video_id"));
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, tbl, " + TextUtils.join(", ", COLUMNS) + ")");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = known(values);
        v.put("tbl", table(uri));
        long id = db.insert("files", null, v);
        if (id < 0) return null;
        if (!v.containsKey("_data")) {
            String name = v.getAsString("_display_name");
            File f = new File(getContext().getFilesDir(), "media/" + table(uri) + "/" + id + (name == null ? "" : "_" + name.replace('/', '_')));
            ContentValues d = new ContentValues();
            d.put("_data", f.getAbsolutePath());
            db.update("files", d, "_id=?", new String[]{String.valueOf(id)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (id(uri) != null) {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (c.moveToFirst()) path = c.getString(0);
            }
        }
        if (path == null) throw new FileNotFoundException(uri.toString());
        File f = new File(path);
        f.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor c = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) if (c.getString(0) != null) new File(c.getString(0)).delete();
        }
        List<String> args = new ArrayList<>();
        return db.delete("files", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        ContentValues v = known(values);
        return v.size() == 0 ? 0 : db.update("files", v, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        if (id(uri) == null) return "vnd.android.cursor.dir/" + table(uri);
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static ContentValues known(ContentValues values) {
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        for (String k : new ArrayList<>(v.keySet())) if (!COLUMNS.contains(k)) v.remove(k);
        return v;
    }

    /** images, audio, video, downloads, or file (the table of every row). */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() > 1 ? s.get(1) : "file";
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    /** The uri's row (by id) or table, and the caller's selection; fills args. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        String w = null;
        if (id(uri) != null) {
            w = "_id=?";
            args.add(id(uri));
        } else if (!"file".equals(table(uri))) {
            w = "tbl=?";
            args.add(table(uri));
        }
        if (!TextUtils.isEmpty(selection)) {
            w = (w == null ? "" : w + " and ") + "(" + selection + ")";
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }
        return w;
    }
}
