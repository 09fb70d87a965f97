/*
 * Shows DataEntity thumbnails with rounded corners and marks the row whose position equals index.
 * For rows of type "图片滤镜", position 0 shows the plain image and every later position previews one
 * color matrix from ColorMatrixUtils.color.
 */
package com.yc.ocr.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.utils.GlideUtil;
import com.yc.ocr.R;
import com.yc.ocr.entity.DataEntity;
import com.yc.ocr.utils.ColorMatrixUtils;

import java.util.List;

public class DataAdapter extends CommonRecyclerAdapter<DataEntity> {
    /**
     * -1 means that no row is marked.
     */
    public int index=-1;
    public DataAdapter(Context mContext, List<DataEntity> mDatas) {
        super(mContext, mDatas, R.layout.activity_main_data_item2);
    }
    @Override
    public void convert(RecyclerViewHolder holder, DataEntity data, int position) {
        ImageView iv_main_data_item_icon = holder.getView(R.id.iv_main_data_item_icon);
        ImageView iv_main_data_item_select = holder.getView(R.id.iv_main_data_item_select);
        GlideUtil.filletPhoto(data.url, iv_main_data_item_icon, 4);
        if (index==position){
            iv_main_data_item_select.setVisibility(View.VISIBLE);
        }else {
            iv_main_data_item_select.setVisibility(View.GONE);
        }
        // Throws a NullPointerException if type is null.
        if (data.type.equals("图片滤镜")) {
            if (position==0){   //原图
                iv_main_data_item_icon.clearColorFilter();
            }else {
                // Filters are offset by one because position 0 is the original, so position 1 uses
                // color.get(0) and position 3 uses color.get(2). The filter list must therefore
                // have at least one entry fewer than the rows.
                iv_main_data_item_icon.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(ColorMatrixUtils.color.get(position-1))));
            }
        }
    }

}
