/*
 * Recursively walks external storage for files with the given lowercase extensions, skipping
 * hidden entries and stopping at a fixed depth, then sorts the matches newest first. getAllMusic
 * wraps audio matches as FileEntity records with path, name, formatted modification time and size.
 */
package com.yc.basis.utils;

import android.os.Environment;

import com.yc.basis.entity.FileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 遍历外部存储查找文件。
 */
public class SystemFindFile {

    public static List<FileEntity> getAllMusic() {
        List<FileEntity> list = new ArrayList<>();
        for (File f : findFiles("mp3", "wav", "m4a", "aac", "amr", "pcm", "flac", "ogg")) {
            FileEntity e = new FileEntity();
            e.url = f.getAbsolutePath();
            e.name = f.getName();
            e.time = DataUtils.timeToData(f.lastModified(), "yyyy-MM-dd HH:mm");
            e.size = f.length();
            list.add(e);
        }
        return list;
    }

    // 按后缀（小写）查找，最新修改的在前
    public static List<File> findFiles(String... extensions) {
        List<File> list = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), Arrays.asList(extensions), list, 0);
        // Comparing b to a gives descending modification time.
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    private static void walk(File dir, List<String> extensions, List<File> out, int depth) {
        // Recursion ends past depth 12 or when listFiles returns null for an unreadable directory;
        // the root is depth 0, so 13 levels are read.
        File[] files = dir == null || depth > 12 ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                walk(f, extensions, out, depth + 1);
            } else {
                int i = name.lastIndexOf('.');
                // i > 0 rejects names without a dot. The suffix is lowercased, so "IMG.JPG"
                // matches "jpg", but callers must pass lowercase extensions.
                if (i > 0 && extensions.contains(name.substring(i + 1).toLowerCase(Locale.ROOT))) out.add(f);
            }
        }
    }
}
