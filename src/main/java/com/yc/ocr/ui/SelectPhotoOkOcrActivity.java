/*
 * Lets the user arrange a set of up to nine chosen photo paths before running a multi-image
 * recognition. The grid is backed by mData, whose last element is always a null "add" cell.
 * Tapping that cell opens the photo picker for the remaining quota; tapping a photo opens the
 * editor and swaps in the edited path. Dragging reorders photos but never the add cell. The "next"
 * button drops the add cell and passes at least two paths on to one of two screens chosen by the
 * type extra, and a CloseEvent with a matching flag closes this screen.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.Toaster;
import com.yc.basis.widget.RlvMoveItem;
import com.yc.ocr.R;
import com.yc.ocr.event.CloseEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectPhotoOkOcrActivity extends BasisBaseActivity {

    private RecyclerView rlv;
    private final int photoCode = 10103;
    private final int editCode = 10104;
    private int photoIndex;
    private int type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_photo_ok);
        // A missing type extra defaults to 1, which next() treats the same as any value other than
        // 2.
        type = getIntent().getIntExtra("type", 1);
        mData.addAll(getIntent().getStringArrayListExtra("photos"));
        // This null sentinel keeps the add cell in the last position; the add-cell checks, the
        // insert point and the counts below all rely on it being last.
        mData.add(null);

        rlv = findViewById(R.id.rlv_select_photo_ok);
        rlv.setLayoutManager(new GridLayoutManager(this, 4));

        adapter = new CommonRecyclerAdapter<String>(this, mData, R.layout.activity_select_photo_ok_item) {
            @Override
            public void convert(RecyclerViewHolder holder, String s, int position) {
                ImageView i = holder.getView(R.id.iv_photo_ok_item_icon);
                ImageView del = holder.getView(R.id.iv_photo_ok_item_delete);
                // An empty or null entry, which is the sentinel, draws the add icon and hides the
                // delete button.
                if (DataUtils.isEmpty(s)) {
                    GlideUtil.loadImage(R.drawable.photo_tianjia, i);
                    del.setVisibility(View.GONE);
                } else {
                    GlideUtil.filletPhoto(s, i, 4);
                    del.setVisibility(View.VISIBLE);
                }

                // The position is read when the click happens rather than captured at bind time,
                // so a delete still hits the right path after items have been moved or removed.
                del.setOnClickListener(v -> {
                    mData.remove(holder.getAdapterPosition());
                    adapter.notifyDataSetChanged();
                });
            }
        };
        rlv.setAdapter(adapter);

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new RlvMoveItem() {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Any move whose source or target is the last slot is refused, so the sentinel
                // stays at the end.
                if (viewHolder.getAdapterPosition() == mData.size() - 1 || target.getAdapterPosition() == mData.size() - 1) {
                    Toaster.toast("添加图片功能不能移动");
                    return false;
                }
                // The backing list is swapped as well as the view, so later clicks, deletes and
                // next() see the reordered paths.
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                //交换数据
                Collections.swap(mData, viewHolder.getAdapterPosition(), target.getAdapterPosition());

                return true;
            }


        });
        mItemTouchHelper.attachToRecyclerView(rlv);
    }


    @Override
    protected void initData() {
        setTitleText("选择图片");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("下一步");
        rightText.setOnClickListener(this);

        adapter.setRecyclerOnItemClickListener((view, position) -> {
            if (position == mData.size() - 1) {
                // Ten entries means nine photos plus the add cell, which is the limit.
                if (mData.size() >= 10) {
                    Toaster.toast("最多只能选择9张图片哦");
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
                // The picker may add up to 9 minus the current photo count; for example, with 3
                // photos mData has size 4, so max is 6.
                intent.putExtra("max", 9 - (mData.size() - 1));
                intent.putExtra("min", 0);
                startActivityForResult(intent, photoCode);
            } else {
                Intent intent = new Intent(getApplicationContext(), EditPhotoOcrActivity.class);
                intent.putExtra("path", mData.get(position));
                intent.putExtra("className", "SelectPhotoOk2Activity");
                // The index is remembered so that the editor's result replaces the same slot in
                // onActivityResult.
                photoIndex = position;
                startActivityForResult(intent, editCode);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == photoCode && resultCode == RESULT_OK) {
            ArrayList<String> strings = data.getStringArrayListExtra("data");
            // New paths are inserted just before the sentinel, so the add cell stays last.
            mData.addAll(mData.size() - 1, strings);
            adapter.notifyDataSetChanged();
        } else if (requestCode == editCode && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            mData.remove(photoIndex);
            mData.add(photoIndex, path);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Both fields are shared by the adapter, the drag callback, the click handlers and
     * onActivityResult.
     */
    private CommonRecyclerAdapter<String> adapter;
    private ArrayList<String> mData = new ArrayList<>();

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {

            case R.id.tv_title_right:
                next();
                break;
        }
    }

    private void next() {
        // The copy drops the last element, the sentinel, so only real paths are passed on.
        ArrayList<String> data = new ArrayList<>();
        data.addAll(mData);
        data.remove(data.size() - 1);
        // Two entries would be one photo plus the add cell, so at least two photos are required;
        // mData of size 3 passes.
        if (mData.size() <= 2) {
            Toaster.toast("请选择最少2张图片");
            return;
        }
        Intent intent;
        // A type of 2 goes to FreeFightOcrActivity, and every other value goes to
        // LongPictureOcrActivity.
        if (type == 2) {
            intent = new Intent(getApplicationContext(), FreeFightOcrActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), LongPictureOcrActivity.class);
        }
        intent.putExtra("photos", data);
        startActivity(intent);
    }

    /**
     * EventBus delivers this on the main thread; only the flag string compared here closes the
     * screen, and other CloseEvents are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent event) {
        if ("关闭图片选择界面".equals(event.flag)) {
            finish();
        }
    }
}
