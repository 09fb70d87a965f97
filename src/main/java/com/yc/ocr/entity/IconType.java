/*
 * Speaker option with a display name, a drawable id and a voice id; Serializable, so it can go
 * into an Intent or Bundle.
 */
package com.yc.ocr.entity;

import java.io.Serializable;

/**
 * 主播（发音人）：名称、头像、百度发音人 id
 */
public class IconType implements Serializable {
    public String name;
    public int icon;
    public String id;

    public IconType(String name, int icon, String id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }
}
