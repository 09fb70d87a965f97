/*
 * Maps a file name's extension, compared in lower case, to a display code. The sentinel -1 means
 * image and -2 means video; any other result is a drawable id to show as the icon.
 */
package com.yc.ocr.utils;

import com.yc.ocr.R;

import java.util.Locale;

/**
 * 按文件名后缀给出图标：-1 图片（显示图片本身），-2 视频（显示一帧），其他为图标的 drawable id
 */
public class FileTypeUtils {

    public static int getIcon(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        // Without a dot, lastIndexOf gives -1 and the whole name is taken as the extension. So
        // "readme" gets the default icon, while a name that is exactly "pdf" gets the PDF icon. A
        // null name becomes "" and also falls to the default.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "webp":
                return -1;
            case "mp4": case "3gp": case "avi": case "mkv": case "mov":
                return -2;
            case "xls": case "xlsx": case "csv":
                return R.drawable.ocr_file_xls;
            case "doc": case "docx":
                return R.drawable.ocr_file_doc;
            case "pdf":
                return R.drawable.ocr_file_pdf;
            case "txt":
                return R.drawable.ocr_file_txt;
            case "mp3": case "wav": case "m4a": case "aac": case "amr": case "pcm": case "flac": case "ogg":
                return R.drawable.ocr_file_audio;
            default:
                return R.drawable.ocr_file_other;
        }
    }
}
