/*
 * Lets the user pick images found on external storage. initView reads the max and min counts
 * (default 9 and 1) and builds a four-column grid over photos. initData fills photos on a
 * background thread, newest first, and hands them to the UI thread. Taps toggle paths in chosen
 * while the right title text shows the count, and tapping that text returns chosen as the "data"
 * extra once at least min are picked.
 */
package com.yc.basis.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.R;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.SystemFindFile;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：列出外部存储中的图片（最新在前），选 min~max 张后返回 "data"。
 */
public class SelectPhotoActivity extends BasisBaseActivity {

    /**
     * Changed only inside runOnUiThread, so the adapter never sees it change from the worker
     * thread.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /**
     * Selected paths in the order they were picked; the check mark and the result both come from
     * this list.
     */
    private final ArrayList<String> chosen = new ArrayList<>();
    private CommonRecyclerAdapter<String> adapter;
    private int max, min;

    @Override
    protected void initView() {
        setContentView(R.layout.basis_select_photo);
        max = getIntent().getIntExtra("max", 9);
        min = getIntent().getIntExtra("min", 1);
        RecyclerView rlv = findViewById(R.id.rlv_basis_photo);
        rlv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new CommonRecyclerAdapter<String>(this, photos, R.layout.basis_select_photo_item) {
            @Override
            public void convert(RecyclerViewHolder holder, String s, int position) {
                GlideUtil.loadImage(s, holder.getView(R.id.iv_basis_photo));
                holder.getView(R.id.v_basis_check).setSelected(chosen.contains(s));
            }
        };
        adapter.setRecyclerOnItemClickListener((view, position) -> {
            String s = photos.get(position);
            // remove returns true when the path was already chosen, which deselects it; otherwise
            // the path is added.
            if (!chosen.remove(s)) {
                // With max 1, a new tap replaces the previous pick instead of showing the limit
                // toast.
                if (max == 1) {
                    chosen.clear();
                } else if (chosen.size() >= max) {
                    Toaster.toast("最多只能选择" + max + "张图片");
                    return;
                }
                chosen.add(s);
            }
            adapter.notifyDataSetChanged();
            showCount();
        });
        rlv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitleText("选择图片");
        showCount();
        showLoadLayout();
        // Walking storage runs off the main thread; only the finished list is touched on the UI
        // thread.
        new Thread(() -> {
            List<File> files = SystemFindFile.findFiles("jpg", "jpeg", "png");
            runOnUiThread(() -> {
                for (File f : files) photos.add(f.getAbsolutePath());
                adapter.notifyDataSetChanged();
                removeLoadLayout();
                // The empty state is shown only after the scan finishes with no matches.
                if (photos.isEmpty()) showNoMessage();
            });
        }).start();
    }

    private void showCount() {
        // rightText comes from the base activity; with 2 picked of 9 it reads 完成(2/9).
        rightText.setText("完成(" + chosen.size() + "/" + max + ")");
    }

    @Override
    public void baseClick(View v) {
        // Only the title's right text acts as the done button.
        if (v.getId() != R.id.tv_title_right) return;
        if (chosen.size() < min) {
            Toaster.toast("请至少选择" + min + "张图片");
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", chosen));
        finish();
    }
}
