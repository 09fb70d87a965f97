/*
 * Order parameters that HttpVip.order fills from the server's order reply, one string per JSON
 * key.
 */
package com.yc.basis.entity;

/**
 * 微信支付下单参数（package 是关键字，字段名为 packageValue）。
 */
public class WeChatPayEntity {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
