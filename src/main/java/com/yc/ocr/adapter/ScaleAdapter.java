/*
 * Shows one preview box per aspect-ratio choice, sized from the entity's width and height and
 * labelled with its bl text, and marks the row whose position equals index.
 */
package com.yc.ocr.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.ocr.R;
import com.yc.ocr.entity.ScaleEntity;

import java.util.List;

public class ScaleAdapter extends CommonRecyclerAdapter<ScaleEntity> {
    public ScaleAdapter(Context mContext, List<ScaleEntity> mDatas) {
        super(mContext, mDatas, R.layout.activity_puzzle_scale_item);
    }

    /**
     * -1 means that no ratio is marked.
     */
    public int index=-1;
    @Override
    public void convert(RecyclerViewHolder holder, ScaleEntity data, int position) {
        TextView tv_puzzle_scale_bl = holder.getView(R.id.tv_puzzle_scale_bl);
        ImageView iv_puzzle_scale_select = holder.getView(R.id.iv_puzzle_scale_select);

        // The layout must place this TextView directly inside a FrameLayout, or the cast throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_puzzle_scale_bl.getLayoutParams();
        // The values are used as raw pixel sizes, so each box's shape previews its ratio.
        layoutParams.width=data.width;
        layoutParams.height=data.height;
        tv_puzzle_scale_bl.setLayoutParams(layoutParams);

        tv_puzzle_scale_bl.setText(data.bl);
        if (index==position){
            iv_puzzle_scale_select.setVisibility(View.VISIBLE);
        }else {
            iv_puzzle_scale_select.setVisibility(View.GONE);
        }
    }
}
