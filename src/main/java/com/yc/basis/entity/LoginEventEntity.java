/*
 * EventBus event that HttpCommon.mobileLogin posts with flag "1".
 */
package com.yc.basis.entity;

/**
 * 登录事件，flag "1" 表示登录成功。
 */
public class LoginEventEntity {
    public String flag;

    public LoginEventEntity(String flag) {
        this.flag = flag;
    }
}
