/*
 * Base "me" page. initView binds the header views and makes the login text either log out or start
 * login, depending on the stored token. It also wires the member screen, the ad switch and the two
 * agreement pages. Every onResume, and every logout, redraws the user and member state through the
 * abstract setUser and setVipText, which subclasses supply.
 */
package com.yc.basis.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.R;
import com.yc.basis.base.BaseFragment;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;

/**
 * "我的" 页面基类：用户信息、登录/退出、会员中心、免广告开关。
 */
public abstract class MeBasisFragment extends BaseFragment {

    protected ImageView userPhoto;
    protected TextView userName, login, vip;
    protected View vipKg;

    @Override
    protected int setLayout() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        userPhoto = findViewById(R.id.iv_me_photo);
        userName = findViewById(R.id.tv_me_name);
        login = findViewById(R.id.tv_me_login);
        vip = findViewById(R.id.tv_me_vip);
        vipKg = findViewById(R.id.iv_me_kg);
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.ll_me_top));
        login.setOnClickListener(v -> {
            if (SPUtils.isLogin()) {
                SPUtils.logout();
                // onResume will not run after an in-place logout, so the page is redrawn here.
                refresh();
                Toaster.toast("已退出登录");
            } else {
                login();
            }
        });
        vip.setOnClickListener(v -> startVipActivity());
        // 免广告开关只对会员开放
        vipKg.setOnClickListener(v -> {
            if (!SPUtils.isVip()) {
                Toaster.toast("开通会员后才能关闭广告");
                return;
            }
            // Flips the stored ad flag; setVipText then redraws so the switch shows the new value.
            SPUtils.setAd(!SPUtils.getAd());
            setVipText();
        });
        findViewById(R.id.tv_me_xy).setOnClickListener(v -> BasisInfo.startXY());
        findViewById(R.id.tv_me_zc).setOnClickListener(v -> BasisInfo.startZC());
    }

    // 应用商店要求的举报入口和联系方式
    protected void vivo() {
        // Both views must exist in fragment_me, or findViewById returns null here.
        findViewById(R.id.tv_me_jb).setVisibility(View.VISIBLE);
        findViewById(R.id.linkTv).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume, so coming back from another screen restores dark status bar
        // content.
        StatusBarUtil.setStatusBarDarkTheme(getActivity(), true);
        refresh();
    }

    private void refresh() {
        setUser();
        setVipText();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void baseClick(View v) {
    }

    protected abstract void setUser();

    protected abstract void setVipText();

    protected abstract void login();

    protected abstract void startVipActivity();
}
