/*
 * Checks VipActivity against stubbed vipList, userInfo and order replies. Both plans render with
 * their Alipay and WeChat prices, choosing the second plan updates both pay labels, and each pay
 * button posts an order form that ends in 支付失败 while the user stays non-VIP.
 */
package com.yc.ocr;

import android.widget.GridView;
import android.widget.TextView;

import com.yc.basis.utils.SPUtils;
import com.yc.ocr.ui.VipActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

public class VipTest extends AppTest {

    private String text(VipActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Toasts are reset so an earlier 支付失败 cannot satisfy the wait.
     */
    private void payFails(VipActivity a, int button, String form) throws Exception {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        await(() -> "支付失败".equals(toast()));
        RecordedRequest r;
        // Other requests such as vipList and userInfo are also recorded, so requests are taken
        // until the one ending in /order.
        do {
            r = server.takeRequest(1, TimeUnit.SECONDS);
        } while (!r.getPath().endsWith("/order"));
        // The order form must be exactly token, plan id and payType, in that order.
        assertEquals(form, r.getBody().readUtf8());
        assertFalse(SPUtils.isVip());
        assertEquals("您还不是会员", text(a, R.id.tv_vip_time));
    }

    /** Job 16: plans with prices, a plan chosen, Alipay and WeChat orders end unpaid (支付失败); the user stays non-VIP. */
    @Test
    public void payEndsUnpaid() throws Exception {
        login(false);
        replies.put("vipList", "{\"code\":200,\"data\":{\"isWxPay\":true,\"isZfbPay\":true,\"list\":[{\"id\":\"1\",\"name\":\"月度会员\",\"zfbMoney\":\"18\",\"wxMoney\":\"19\"},"
                + "{\"id\":\"2\",\"name\":\"年度会员\",\"zfbMoney\":\"98\",\"wxMoney\":\"99\"}]}}");
        replies.put("userInfo", "{\"code\":200,\"data\":{\"user\":{\"id\":\"1\",\"name\":\"138****8000\",\"time\":0}}}");
        replies.put("order", "{\"code\":200,\"data\":{\"orderInfo\":\"o1\",\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"w1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}");
        VipActivity a = start(VipActivity.class, null);
        GridView gv = a.findViewById(R.id.gv_vip);
        await(() -> gv.getChildCount() == 2);
        for (String s : new String[]{"月度会员", "¥18", "¥19", "年度会员", "¥98", "¥99"}) assertNotNull(s, find(gv, s));
        // The first plan starts selected, so the Alipay label shows its price.
        assertEquals("支付宝支付 ¥18", text(a, R.id.tv_vip_zfb));

        // Position 1 is 年度会员 (id 2), which both order forms must carry.
        gv.performItemClick(gv.getChildAt(1), 1, 1);
        await(() -> gv.getChildAt(1).findViewById(R.id.ll_vip_item).isSelected());
        assertFalse(gv.getChildAt(0).findViewById(R.id.ll_vip_item).isSelected());
        assertEquals("支付宝支付 ¥98", text(a, R.id.tv_vip_zfb));
        assertEquals("微信支付 ¥99", text(a, R.id.tv_vip_wx));
        payFails(a, R.id.fl_vip_zfb, "token=token&vipId=2&payType=zfb");
        payFails(a, R.id.fl_vip_wx, "token=token&vipId=2&payType=wx");
    }
}
