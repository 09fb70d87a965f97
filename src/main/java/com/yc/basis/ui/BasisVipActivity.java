/*
 * Base screen for buying a membership. initData attaches one click handler to every pay view that
 * exists and requests the plan list. The plan callback copies the enabled pay methods into
 * payType, replaces mData and selects the first plan through setIndex, which fills in the prices
 * and shows or hides the pay views. pay needs a login and a selected plan, then orders it with the
 * protected typeListener. A PayEntity event on the main thread ends the loading state, and on
 * success it fetches user info again and redraws the status text that setTimeText remembered.
 */
package com.yc.basis.ui;

import android.view.View;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonAdapter;
import com.yc.basis.entity.PayEntity;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心基类：加载套餐、选择套餐、微信/支付宝下单，支付成功后刷新用户信息。
 */
public abstract class BasisVipActivity extends BasisBaseActivity {

    protected HttpVip.PayTypeListener typeListener;
    protected TextView zfbZf, wxZf;
    protected View wxZfLayout, zfbZfLayout;
    protected CommonAdapter<VipEntity> adapter;
    protected List<VipEntity> mData = new ArrayList<>();
    /**
     * Position of the selected plan in mData; it starts at 0, so it points past the list until
     * plans load.
     */
    protected int index;
    /**
     * The instance is kept and only its flags are overwritten, so references to payType stay valid
     * after a reload.
     */
    protected HttpVip.PayType payType = new HttpVip.PayType();
    private TextView timeView;

    @Override
    protected void initData() {
        // Null views are skipped. A click on wxZf or wxZfLayout pays with "wx", and a click on any
        // other view pays with "zfb".
        View.OnClickListener pay = v -> pay(v == wxZf || v == wxZfLayout ? "wx" : "zfb");
        for (View v : new View[]{zfbZf, wxZf, wxZfLayout, zfbZfLayout}) {
            if (v != null) v.setOnClickListener(pay);
        }
        HttpVip.vipList(new BaseHttpListener() {
            @Override
            public void success(Object o) {
                HttpVip.PayType t = (HttpVip.PayType) o;
                payType.isWxPay = t.isWxPay;
                payType.isZfbPay = t.isZfbPay;
                mData.clear();
                mData.addAll(t.list);
                // This also runs when the list comes back empty; setIndex then leaves the prices
                // alone but still applies visibility.
                setIndex(0);
            }

            @Override
            public void error(String msg) {
            }
        });
    }

    /**
     * Records the selection and redraws the adapter so it can mark the plan. A position outside
     * mData leaves the price texts unchanged, and pay will refuse it.
     */
    protected void setIndex(int position) {
        index = position;
        if (adapter != null) adapter.notifyDataSetChanged();
        if (index < mData.size()) {
            VipEntity vip = mData.get(index);
            if (wxZf != null) wxZf.setText("微信支付 " + DataUtils.getYuan() + vip.wxMoney);
            if (zfbZf != null) zfbZf.setText("支付宝支付 " + DataUtils.getYuan() + vip.zfbMoney);
        }
        // Visibility follows the server flags whether or not a plan exists.
        show(wxZf, payType.isWxPay);
        show(wxZfLayout, payType.isWxPay);
        show(zfbZf, payType.isZfbPay);
        show(zfbZfLayout, payType.isZfbPay);
    }

    private static void show(View v, boolean show) {
        if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void pay(String type) {
        if (!SPUtils.isLogin()) {
            login();
            return;
        }
        // With no plans loaded, index 0 equals size 0, so the user gets this toast instead of an
        // order.
        if (index >= mData.size()) {
            Toaster.toast("请选择会员套餐");
            return;
        }
        // The loading layout stays until onPayEvent removes it.
        showLoadLayout();
        HttpVip.order(mData.get(index).id, type, typeListener);
    }

    // 显示会员状态，user 可以为 null
    protected void setTimeText(User user, TextView tv) {
        // The view is remembered even when null, so onPayEvent can redraw the same text after a
        // purchase.
        timeView = tv;
        if (tv == null) return;
        if (user == null) {
            tv.setText("未登录");
        } else if (user.time > System.currentTimeMillis()) {
            tv.setText("会员到期时间：" + DataUtils.timeToData(user.time, "yyyy-MM-dd"));
        } else {
            tv.setText(user.time > 0 ? "会员已过期" : "您还不是会员");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEntity entity) {
        removeLoadLayout();
        // Any message other than the exact success text counts as failure; an empty or null
        // message falls back to a generic failure toast.
        if (!"支付成功".equals(entity.msg)) {
            Toaster.toast(DataUtils.isEmpty(entity.msg) ? "支付失败" : entity.msg);
            return;
        }
        Toaster.toast("支付成功");
        HttpCommon.getUserInfo(new BaseHttpListener() {
            @Override
            public void success(Object o) {
                // Reads the stored user from SPUtils rather than the callback value o.
                setTimeText(SPUtils.getUser(), timeView);
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            @Override
            public void error(String msg) {
            }
        });
    }

    /**
     * Called by pay when no token is stored.
     */
    protected abstract void login();
}
