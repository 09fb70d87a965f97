/*
 * Plain data holder for a file's name, url, time and size.
 */
package com.yc.basis.entity;

public class FileEntity {
    public String name;
    public String url;
    public String time;
    public long size;
}
