/*
 * Toolbar item pairing a label with a drawable resource id.
 */
package com.yc.ocr.entity;

/**
 * 工具栏的一项
 */
public class TypeEntity {
    public int icon;
    public String name;

    public TypeEntity(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
