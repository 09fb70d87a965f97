/*
 * Shows each TypeEntity's icon and name and puts a rounded grey background behind the row whose
 * position equals index.
 */
package com.yc.ocr.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.ocr.R;
import com.yc.ocr.entity.TypeEntity;

import java.util.List;

public class TypeAdapter extends CommonRecyclerAdapter<TypeEntity> {
    /**
     * Starts at 0, so the first type is highlighted before the user picks anything.
     */
    public int index=0;
    public TypeAdapter(Context mContext, List<TypeEntity> mDatas) {
        super(mContext, mDatas, R.layout.activity_main_type_item);
    }
    @Override
    public void convert(RecyclerViewHolder holder, TypeEntity data, int position) {
        View ll_type_bg = holder.getView(R.id.ll_type_bg);
        ImageView iv_main_type_item = holder.getView(R.id.iv_main_type_item);
        TextView tv_type_item_name = holder.getView(R.id.tv_type_item_name);

        if (index==position){
            ll_type_bg.setBackgroundResource(R.drawable.bg_f3f3f3_10dp);
        }else {
            // Recycled rows can still carry the highlight background from an earlier bind, so
            // every row that is not selected has it removed.
            ll_type_bg.setBackground(null);
        }
        iv_main_type_item.setImageResource(data.icon);
        tv_type_item_name.setText(data.name);
    }
}
