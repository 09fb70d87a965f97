/*
 * Fills the profile screen of the base fragment with account, VIP and file-list behaviour. Setup
 * wires a report dialog, a file-list shortcut and clickable links. The overridden hooks read
 * stored login and VIP data to decide what the avatar, name, login button and VIP line show.
 */
package com.yc.ocr.ui.fragment;

import android.content.Intent;
import android.text.util.Linkify;
import android.widget.TextView;

import com.yc.basis.dialog.ReportDialog;
import com.yc.basis.entity.User;
import com.yc.basis.ui.fragment.MeBasisFragment;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.SPUtils;
import com.yc.ocr.R;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.ui.FileActivity;
import com.yc.ocr.ui.VipActivity;

public class MeFragment extends MeBasisFragment {

    protected ReportDialog dialog;

    @Override
    protected void initView() {
        super.initView();
        vivo();
        // Built once during view setup and reused for every tap on tv_me_jb.
        dialog = new ReportDialog(getActivity());
        findViewById(R.id.tv_me_jb).setOnClickListener(view -> {
            dialog.myShow();
        });


        findViewById(R.id.tv_me_file).setOnClickListener(view -> {
            startActivity(new Intent(getContext(), FileActivity.class));
        });



        TextView textView = findViewById(R.id.linkTv);
        // Scans only the text linkTv holds at this point and turns web addresses, emails and phone
        // numbers into clickable links.
        Linkify.addLinks(textView, Linkify.ALL);

    }

    @Override
    protected void setUser() {
        // An empty stored token counts as logged out. Otherwise the stored user supplies the photo
        // and the name.
        if (DataUtils.isEmpty(SPUtils.getToken())) {
            userPhoto.setImageResource(R.drawable.user_default);
            userName.setText("未登录");
            login.setText("登录");
        } else {
            User user = SPUtils.getUser();
            GlideUtil.userPhoto(user.photo, userPhoto);
            userName.setText(user.name);
            login.setText("退出登录");
        }
    }

    @Override
    protected void setVipText() {
        if (SPUtils.isVip()) {
            vipKg.setSelected(SPUtils.getAd());
            long time = SPUtils.getUser().time;
            // Stored times of 1000 or less are treated as having no expiry date. Only larger
            // values are formatted as yyyy-MM-dd and appended to the VIP line.
            if (time > 1000) {
                vip.setText("会员中心      到期时间:" + DataUtils.timeToData(time, "yyyy-MM-dd"));
            } else {
                vip.setText("会员中心");
            }
        } else {
            vipKg.setSelected(false);
            vip.setText("会员中心");
        }
    }

    @Override
    protected void login() {
        // Shows the login dialog only when logged out. When already logged in, this override does
        // nothing.
        if (!SPUtils.isLogin()) {
            new LoginDialog(getActivity()).myShow();
        }
    }

    @Override
    protected void startVipActivity() {
        startActivity(new Intent(getContext(), VipActivity.class));
    }
}
