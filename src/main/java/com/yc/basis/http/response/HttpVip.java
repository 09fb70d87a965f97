/*
 * Membership server calls. vipList parses the plan list and the payment-channel switches into a
 * PayType. order turns the order reply into either a WeChatPayEntity or an order string and
 * dispatches it to PayTypeListener. Both go through HttpCommon.post, so parsing runs on the
 * network thread and the callbacks run on the main thread.
 */
package com.yc.basis.http.response;

import com.yc.basis.entity.VipEntity;
import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员套餐与下单。
 */
public class HttpVip {

    public interface PayTypeListener {
        void weChat(WeChatPayEntity entity);

        void aliPay(String orderInfo);

        void error();
    }

    // 可用的支付方式；vipList 的结果同时带上套餐列表
    public static class PayType {
        public boolean isWxPay = true;
        public boolean isZfbPay = true;
        public List<VipEntity> list = new ArrayList<>();
    }

    public static void vipList(BaseHttpListener listener) {
        HttpCommon.post("vipList", data -> {
            PayType type = new PayType();
            // Missing flags default to true, so both channels stay on unless the server turns one
            // off.
            type.isWxPay = data.optBoolean("isWxPay", true);
            type.isZfbPay = data.optBoolean("isZfbPay", true);
            // getJSONArray throws if list is missing, and so does getJSONObject for a non-object
            // entry; either one fails the whole call.
            JSONArray array = data.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                VipEntity vip = new VipEntity();
                vip.id = o.optString("id");
                vip.name = o.optString("name");
                vip.zfbMoney = o.optString("zfbMoney");
                vip.wxMoney = o.optString("wxMoney");
                type.list.add(vip);
            }
            return type;
        }, listener, "token", SPUtils.getToken());
    }

    /**
     * 创建订单，payType 为 "wx" 或 "zfb"；结果在主线程交给 listener。
     */
    public static void order(String vipId, String payType, PayTypeListener listener) {
        HttpCommon.post("order", data -> {
            // Any payType other than "wx" is treated as returning the order info string.
            if (!"wx".equals(payType)) return data.getString("orderInfo");
            WeChatPayEntity e = new WeChatPayEntity();
            e.appid = data.getString("appid");
            e.partnerid = data.getString("partnerid");
            e.prepayid = data.getString("prepayid");
            e.packageValue = data.getString("package");
            e.noncestr = data.getString("noncestr");
            e.timestamp = data.getString("timestamp");
            e.sign = data.getString("sign");
            return e;
        }, new BaseHttpListener() {
            @Override
            public void success(Object o) {
                if (listener == null) return;
                // The result's type picks the branch, matching what the parser built for payType.
                if (o instanceof WeChatPayEntity) listener.weChat((WeChatPayEntity) o);
                else listener.aliPay((String) o);
            }

            @Override
            public void error(String msg) {
                // PayTypeListener.error gets no message. HttpCommon.back has already toasted it
                // unless OkhttpManager had shown one earlier.
                if (listener != null) listener.error();
            }
        }, "token", SPUtils.getToken(), "vipId", vipId, "payType", payType);
    }
}
