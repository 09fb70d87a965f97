/*
 * One local audio record with path, text, time, duration and transcription task id. id has a
 * getter and setter; the other fields are public.
 */
package com.yc.ocr.entity;

import com.yc.basis.utils.DataUtils;

/**
 * 本地音频记录
 */
public class DataEntity2 {
    private int id;
    public String path;
    public String text;
    public String time;
    // 时长 "HH:mm:ss"
    public String endTime;
    public String taskId;
    public boolean isPlay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    // 记录时间设为现在
    public void initTime() {
        time = DataUtils.timeToData(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }
}
