/*
 * Fills each row of the anchor list from an IconType: the icon field is set as the image resource
 * and the name field as the label text.
 */
package com.yc.ocr.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.ocr.R;
import com.yc.ocr.entity.IconType;

import java.util.List;

public class AnchorAdapter extends CommonRecyclerAdapter<IconType> {
    public AnchorAdapter(Context mContext, List<IconType> mDatas) {
        super(mContext, mDatas, R.layout.activity_anchor2_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, IconType data, int position) {
        ImageView iv_anchor_item_icon = holder.getView(R.id.iv_anchor_item_icon);
        TextView tv_anchor_item_name = holder.getView(R.id.tv_anchor_item_name);

        // data.icon must be a drawable resource id, because setImageResource takes nothing else.
        iv_anchor_item_icon.setImageResource(data.icon);
        tv_anchor_item_name.setText(data.name);
    }
}
