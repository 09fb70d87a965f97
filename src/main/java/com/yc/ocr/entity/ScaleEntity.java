/*
 * Canvas ratio option: label text plus preview width and height in pixels.
 */
package com.yc.ocr.entity;

/**
 * 画布比例：bl 为显示的比例文字，width/height 为预览尺寸（px）
 */
public class ScaleEntity {
    public String bl;
    public int width;
    public int height;

    public ScaleEntity(String bl, int width, int height) {
        this.bl = bl;
        this.width = width;
        this.height = height;
    }
}
