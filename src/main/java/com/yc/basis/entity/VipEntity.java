/*
 * One membership plan, with its id, name and price strings zfbMoney and wxMoney.
 */
package com.yc.basis.entity;

public class VipEntity {
    public String id;
    public String name;
    public String zfbMoney;
    public String wxMoney;
}
