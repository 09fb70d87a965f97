/*
 * Base activity for pages. It sets up the title bar, registers with EventBus only when needed, and
 * forwards clicks to baseClick. It also manages full-screen loading and empty overlays, which are
 * inflated on first show, added over the content, and afterwards only switched between visible and
 * gone.
 */
package com.yc.basis.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yc.basis.R;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.widget.TitleLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * 页面基类：onCreate 依次执行 initView()、查找标题栏、initData()。
 */
public abstract class BasisBaseActivity extends FragmentActivity implements View.OnClickListener {

    protected TitleLayout titleLayout;
    protected TextView rightText;
    private View loadView, noView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // These views are looked up right after initView, so the content view has to be set there
        // or both title fields stay null. A page whose layout lacks these ids keeps them null.
        titleLayout = findViewById(R.id.titleLayout);
        rightText = findViewById(R.id.tv_title_right);
        if (rightText != null) rightText.setOnClickListener(this);
        // 只有带 @Subscribe 方法的页面才注册 EventBus
        if (hasSubscribe()) EventBus.getDefault().register(this);
        initData();
    }

    private boolean hasSubscribe() {
        // Walks from the runtime class up to, but not including, this base class, and checks
        // declared methods of any visibility for the annotation.
        for (Class<?> c = getClass(); c != null && c != BasisBaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Checked first because registration in onCreate depends on hasSubscribe.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected abstract void initView();

    protected abstract void initData();

    public abstract void baseClick(View v);

    @Override
    public void onClick(View v) {
        baseClick(v);
    }

    protected void setTitleText(String title) {
        TextView tv = findViewById(R.id.tv_title);
        if (tv != null) tv.setText(title);
    }

    protected void setTextBlack(boolean black) {
        StatusBarUtil.setStatusBarDarkTheme(this, black);
    }

    // 以下四个方法可在任意线程调用
    public void showLoadLayout() {
        runOnUiThread(() -> loadView = overlay(loadView, R.layout.basis_load, true));
    }

    public void removeLoadLayout() {
        runOnUiThread(() -> loadView = overlay(loadView, R.layout.basis_load, false));
    }

    protected void showNoMessage() {
        runOnUiThread(() -> noView = overlay(noView, R.layout.basis_empty, true));
    }

    protected void removeNoMessage() {
        runOnUiThread(() -> noView = overlay(noView, R.layout.basis_empty, false));
    }

    /**
     * A hide before any show leaves v null and does nothing. The result is stored back in the
     * caller's field so later calls reuse the same view, and bringToFront keeps it above views
     * added after it.
     */
    private View overlay(View v, int layout, boolean show) {
        if (v == null && show) {
            v = getLayoutInflater().inflate(layout, null);
            addContentView(v, new ViewGroup.LayoutParams(-1, -1));
        }
        if (v != null) {
            v.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) v.bringToFront();
        }
        return v;
    }
}
