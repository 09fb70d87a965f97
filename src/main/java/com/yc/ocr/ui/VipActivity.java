/*
 * Membership screen. It binds the plan grid and the payment views that the base vip activity works
 * with, and gives it a listener that starts WeChat or Alipay payment with the order data it
 * receives; every outcome hides the loading layout. initData shows a login dialog when the user is
 * not logged in. Otherwise it shows the cached user's time text at once and again after the server
 * refresh succeeds. Login events from the event bus update the user and that text on the main
 * thread.
 */
package com.yc.ocr.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.ui.BasisVipActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.pay.WeChatPay;
import com.yc.ocr.pay.ZFBPay;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员中心
 */
public class VipActivity extends BasisVipActivity {

    private TextView vipName,time;
    private GridView gv;
    private User user;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vip);
        // Each branch hides the loading layout, whether a payment app was launched or the order
        // request failed.
        typeListener = new HttpVip.PayTypeListener() {
            @Override
            public void weChat(WeChatPayEntity wcE) {
                WeChatPay.pay(VipActivity.this,wcE);
                removeLoadLayout();
            }

            @Override
            public void aliPay(String orderInfo) {
                ZFBPay.startAlipay(VipActivity.this,orderInfo);
                removeLoadLayout();
            }

            @Override
            public void error() {
                removeLoadLayout();
            }
        };
        vipName = findViewById(R.id.tv_vip_name);
        time = findViewById(R.id.tv_vip_time);
        zfbZf = findViewById(R.id.tv_vip_zfb);
        wxZf = findViewById(R.id.tv_vip_wx);
        wxZfLayout = findViewById(R.id.fl_vip_wx);
        zfbZfLayout = findViewById(R.id.fl_vip_zfb);
        gv = findViewById(R.id.gv_vip);
        adapter = new CommonAdapter<VipEntity>(this,mData,R.layout.activity_vip_item) {

            @Override
            public void convert(ViewHolder holder, VipEntity vipEntity, int position) {
                View itemView = holder.getView(R.id.ll_vip_item);
                TextView name = holder.getView(R.id.tv_vip_item_name);
                TextView zfbMoney = holder.getView(R.id.tv_vip_item_zfb);
                TextView wxMoney = holder.getView(R.id.tv_vip_item_wx);
                ImageView ivTj = holder.getView(R.id.iv_vip_tj);
                // index is the selected grid position; clicking an item calls setIndex, and
                // setSelected drives the highlighted look of that row.
                itemView.setSelected(position == index);
                name.setText(vipEntity.name);
                zfbMoney.setText(DataUtils.getYuan()+vipEntity.zfbMoney);
                wxMoney.setText(DataUtils.getYuan()+vipEntity.wxMoney);
                // A price shows only when payType enables that channel; for example, isWxPay false
                // hides the WeChat price on every row.
                wxMoney.setVisibility(payType.isWxPay?View.VISIBLE:View.GONE);
                zfbMoney.setVisibility(payType.isZfbPay?View.VISIBLE:View.GONE);
                // The row whose id matches the user's vipId writes its plan name into the header
                // text while the grid binds it.
                if(user!=null&&!DataUtils.isEmpty(user.vipId)&&user.vipId.equals(vipEntity.id)){
                    vipName.setText(vipEntity.name);
                }
                // The recommendation badge is hidden on every row.
                ivTj.setVisibility(View.GONE);
            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> setIndex(position));
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("会员中心");
        if(!SPUtils.isLogin()){
            new LoginDialog(this).myShow();
        }else{
            // Shows the cached user straight away so the time text is not empty while the refresh
            // is in flight.
            user = SPUtils.getUser();
            setTimeText(user,time);
            HttpCommon.getUserInfo(new BaseHttpListener() {
                @Override
                public void success(Object obj) {
                    // Reads the user from SPUtils again, so the refreshed data must already be
                    // stored there; an error leaves the cached text as it was.
                    user = SPUtils.getUser();
                    setTimeText(user,time);
                }
                @Override
                public void error(String msg) {
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEventEntity entity) {
        // Only the flag "1" counts as success; any other value, null included, shows the failure
        // toast without calling equals on null.
        if("1".equals(entity.flag)){
            Toaster.toast("登录成功");
            user = SPUtils.getUser();
        }else{
            Toaster.toast("登录失败");
        }
        // Runs in both branches; after a failed login it redraws the text with whatever user was
        // held before.
        setTimeText(user,time);
    }

    @Override
    public void baseClick(View view) {

    }

    @Override
    protected void login() {
        // The base class's login hook opens the same dialog that initData shows for a logged-out
        // user.
        new LoginDialog(this).myShow();
    }

}
