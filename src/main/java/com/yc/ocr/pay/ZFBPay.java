/*
 * Runs an Alipay payment for an order string and broadcasts the outcome over EventBus. startAlipay
 * stores the activity and order in static fields, then starts a thread that runs payRunnable.
 * payRunnable calls the blocking payV2 and posts the result map to mHandler. The handler wraps the
 * map in PayResult and posts a PayEntity with 支付成功 when resultStatus is 9000, or 支付失败 otherwise.
 */
package com.yc.ocr.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.yc.basis.entity.PayEntity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付宝支付
 */
public class ZFBPay {

    private static Activity myActivity;
    private static String orderInfo = "";

    public static void startAlipay(Activity myActivity, String orderInfo) {
        ZFBPay.myActivity = myActivity;
        ZFBPay.orderInfo = orderInfo;
        // payV2 blocks until the user finishes or leaves the payment page, so it runs off the
        // calling thread.
        new Thread(payRunnable).start();
    }

    private static Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // Reads the static fields that startAlipay sets just before starting this thread.
            PayTask alipay = new PayTask(myActivity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    private static final int SDK_PAY_FLAG = 1001;

    /**
     * Built without a Looper argument, so it handles messages on the looper of the thread that
     * first loads this class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        EventBus.getDefault().post(new PayEntity("支付成功"));
                    } else {
                        //支付失败
                        EventBus.getDefault().post(new PayEntity("支付失败"));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
