/*
 * Shows each sticker's url as a thumbnail with rounded corners; binding does nothing else.
 */
package com.yc.ocr.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.ocr.R;
import com.yc.ocr.entity.DataEntity;

import java.util.List;

public class StickersAdapter extends CommonRecyclerAdapter<DataEntity> {
    public StickersAdapter(Context mContext, List<DataEntity> mDatas) {
        super(mContext, mDatas, R.layout.activity_edit_photo_stickers_item);
    }

    @Override
    public void convert(RecyclerViewHolder holder, DataEntity data, int position) {
        ImageView iv_edit_photo_stickers_icon = holder.getView(R.id.iv_edit_photo_stickers_icon);
        GlideUtil.filletPhoto(data.url,iv_edit_photo_stickers_icon,4);
    }
}
