package com.yc.ocr.entity;

/**
 * 列表图片：url 为 drawable id（Integer）或图片路径（String）；type 如 "图片滤镜"
 */
public class DataEntity {
    public Object url;
    public String type;

    public DataEntity(Object url, String type) {
        this.url = url;
        this.type = type;
    }
}
