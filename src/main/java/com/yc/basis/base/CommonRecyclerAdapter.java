/*
 * RecyclerView adapter that inflates one layout for every row. It hands each bound row to the
 * subclass's convert together with its item from mDatas, and reports row clicks through an
 * optional OnItemClickListener.
 */
package com.yc.basis.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 通用列表适配器，直接使用调用方传入的列表（不复制）。
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    private final int layoutId;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CommonRecyclerAdapter(Context mContext, List<T> mDatas, int layoutId) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder = new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
        // 点击时取当前位置，拖动排序后也正确
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at creation, because one
            // holder is rebound to many positions. NO_POSITION, which RecyclerView gives while a
            // row is being removed or before layout, is ignored.
            int p = holder.getAdapterPosition();
            if (itemClickListener != null && p != RecyclerView.NO_POSITION) itemClickListener.onItemClick(v, p);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract void convert(RecyclerViewHolder holder, T item, int position);

    /**
     * Can be set at any time, since each click reads the field when it happens.
     */
    public void setRecyclerOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
