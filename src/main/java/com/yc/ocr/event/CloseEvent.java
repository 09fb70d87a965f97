/*
 * Event object whose flag tells receivers which screens to close.
 */
package com.yc.ocr.event;

/**
 * 关闭界面的事件，flag 说明关闭哪些界面
 */
public class CloseEvent {
    public String flag;

    public CloseEvent(String flag) {
        this.flag = flag;
    }
}
