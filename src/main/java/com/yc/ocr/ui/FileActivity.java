/*
 * Shows the images recorded with type 1 in the database as a three-column grid and opens a tapped
 * one in the full-screen photo viewer. The list is reloaded in every onResume, so images saved
 * while this screen was in the background appear on return.
 */
package com.yc.ocr.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.utils.GlideUtil;
import com.yc.ocr.R;
import com.yc.ocr.db.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的文件：保存过的图片（最新的在前），点击全屏查看
 */
public class FileActivity extends SaveDbActivity {
    private final List<HistoryEntity> mData = new ArrayList<>();
    private CommonRecyclerAdapter<HistoryEntity> adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file);
        RecyclerView rlv = findViewById(R.id.rlv_file);
        rlv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CommonRecyclerAdapter<HistoryEntity>(this, mData, R.layout.activity_file_item) {
            @Override
            public void convert(RecyclerViewHolder holder, HistoryEntity item, int position) {
                ImageView icon = holder.getView(R.id.iv_file_item_icon);
                // Loads the stored url into the cell with rounded corners of radius 4.
                GlideUtil.filletPhoto(item.url, icon, 4);
            }
        };
        rlv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitleText("我的文件");
        // The position indexes mData directly, which works because the adapter was built over this
        // same list object.
        adapter.setRecyclerOnItemClickListener((view, position) -> BasisInfo.startPhotoLook(mData.get(position).url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 相册里已删除的图片在查询时被剔除
        mData.clear();
        // The list is cleared and refilled in place rather than replaced, because the adapter
        // keeps a reference to it.
        mData.addAll(dbHelper.getDataEntities(1));
        adapter.notifyDataSetChanged();
        // Shows the empty-state view when no saved image is left.
        if (mData.isEmpty()) {
            showNoMessage();
        } else {
            removeNoMessage();
        }
    }

    @Override
    public void baseClick(View v) {
    }
}
