/*
 * Shows background resource ids as thumbnails with rounded corners, and marks the selected one
 * according to the mode held in type. In mode 1 the selection is a position (index1), and position
 * 2 also shows an extra icon that forwards its clicks to the listener. In mode 2 the selection is
 * compared against the resource id itself (index2).
 */
package com.yc.ocr.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.ocr.R;

import java.util.List;

public class BackgroundAdapter extends CommonRecyclerAdapter<Integer> {

    public BackgroundAdapter(Context mContext, List<Integer> mDatas) {
        super(mContext, mDatas, R.layout.activity_puzzle_background_item);
    }

    /**
     * Mode 1 selects by position through index1; mode 2 selects by resource id through index2. The
     * default is mode 1.
     */
    public int type=1;
    public int index1=-1;
    public int index2=-1;
    @Override
    public void convert(RecyclerViewHolder holder, Integer data, int position) {
        ImageView iv_puzzle_bg_item_icon = holder.getView(R.id.iv_puzzle_bg_item_icon);
        ImageView iv_puzzle_bg_item_select = holder.getView(R.id.iv_puzzle_bg_item_select);
        ImageView iv_puzzle_bg_item_ys = holder.getView(R.id.iv_puzzle_bg_item_ys);
        if (type==1&&position==2){
            iv_puzzle_bg_item_ys.setVisibility(View.VISIBLE);
        }else {
            iv_puzzle_bg_item_ys.setVisibility(View.GONE);
        }
        GlideUtil.filletPhoto(data,iv_puzzle_bg_item_icon,4);
        // index2 holds a drawable id and is compared with the row's data, so in mode 2 the same
        // background stays marked even if the list is reordered.
        if ((type==1&&index1==position)||(type==2&&index2==data)){
            iv_puzzle_bg_item_select.setVisibility(View.VISIBLE);
        }else {
            iv_puzzle_bg_item_select.setVisibility(View.GONE);
        }
        // ysListener is called without a null check, so setBackgroundYsListener must be called
        // before the user can tap the icon at position 2.
        iv_puzzle_bg_item_ys.setOnClickListener(v -> ysListener.ys());
    }
    public interface BackgroundYsListener{
        void ys();
    }
    private BackgroundYsListener ysListener;

    public void setBackgroundYsListener(BackgroundYsListener ysListener) {
        this.ysListener = ysListener;
    }
}
