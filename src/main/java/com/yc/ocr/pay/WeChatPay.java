/*
 * Starts a WeChat payment from a server-prepared order. It registers the app id read from
 * resources and sends a PayReq. If WeChat is not installed, or sendReq reports failure, a failed
 * PayEntity is posted on EventBus right away. Otherwise the outcome comes back through
 * WXPayEntryActivity's onResp.
 */
package com.yc.ocr.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.basis.entity.PayEntity;
import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付：把订单交给微信，结果由 wxapi.WXPayEntryActivity 收到后发出 PayEntity
 */
public class WeChatPay {

    public static void pay(Activity activity, WeChatPayEntity entity) {
        String appId = activity.getString(R.string.wx_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        // The caller still receives a failure event here, so a screen waiting on PayEntity gets an
        // answer even without WeChat.
        if (!api.isWXAppInstalled()) {
            Toaster.toast("请先安装微信");
            EventBus.getDefault().post(new PayEntity("支付失败"));
            return;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        // Every request field is copied from the order entity, so the appId sent is the entity's
        // and not the resource value used for registering.
        req.appId = entity.appid;
        req.partnerId = entity.partnerid;
        req.prepayId = entity.prepayid;
        req.packageValue = entity.packageValue;
        req.nonceStr = entity.noncestr;
        req.timeStamp = entity.timestamp;
        req.sign = entity.sign;
        if (!api.sendReq(req)) {
            EventBus.getDefault().post(new PayEntity("支付失败"));
        }
    }
}
