/*
 * Main screen base in which a ViewPager shows the fragments in mData and a row of TextView tabs
 * mirrors the selected page by color and top icon. Tapping a tab jumps to its page without
 * animation, and the page listener then restyles the tabs, so both paths end in selectTab.
 */
package com.yc.basis.ui;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yc.basis.base.BasisBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：ViewPager + 底部标签。子类在 initView 里填好 pager、mData、textViews、图标和颜色。
 */
public abstract class BasisMainVpActivity extends BasisBaseActivity {

    protected ViewPager pager;
    protected List<Fragment> mData = new ArrayList<>();
    protected List<TextView> textViews = new ArrayList<>();
    protected List<Drawable> drawablesY = new ArrayList<>();
    protected List<Drawable> drawablesN = new ArrayList<>();
    protected int colorN, colorY;

    @Override
    protected void initData() {
        // A limit equal to the page count keeps every page alive, so switching tabs never destroys
        // a page's view. The floor of 1 covers an empty list.
        pager.setOffscreenPageLimit(Math.max(1, mData.size()));
        // 只有当前页处于 resumed，切换标签时页面的 onResume 会再次执行
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mData.get(position);
            }

            @Override
            public int getCount() {
                return mData.size();
            }
        });
        for (int i = 0; i < textViews.size(); i++) {
            int p = i;
            textViews.get(i).setOnClickListener(v -> pager.setCurrentItem(p, false));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Styles the tabs for the starting page, because onPageSelected is not called for it.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            boolean y = i == position;
            List<Drawable> icons = y ? drawablesY : drawablesN;
            textViews.get(i).setTextColor(y ? colorY : colorN);
            // A tab with no icon at its index gets none instead of an index error.
            textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(null, i < icons.size() ? icons.get(i) : null, null, null);
        }
    }

    // 权限由页面通过 Activity 申请，结果转给各个 Fragment
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment receives every result, so each one has to check requestCode itself.
        for (Fragment f : mData) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
