/*
 * Builds a long image from photo paths passed in the "photos" extra. Each photo is decoded at
 * reduced size off the UI thread and scaled to exactly dip2px(375) pixels wide. The results are
 * shown as a vertical list that the user can reorder by dragging. Saving needs a login and VIP. It
 * then renders the whole RecyclerView into one bitmap, writes it with SaveUtils on a background
 * thread and records it through the inherited dbHelper. Finally it opens ShareOcrActivity with the
 * path and posts a CloseEvent before finishing. The adapter, the drag handler and onDestroy, which
 * recycles the bitmaps, all share mData.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.basis.widget.RlvMoveItem;
import com.yc.ocr.R;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.event.CloseEvent;
import com.yc.ocr.utils.SaveUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//长图拼接OCR类
public class LongPictureOcrActivity extends SaveDbActivity {
    private RecyclerView rlv;
    private CommonRecyclerAdapter adapter;
    private CommonDialog dialog;
    /**
     * The order of this list is the order of the strip; drag swaps reorder it, and the saved
     * screenshot follows the rows on screen.
     */
    private List<Bitmap> mData = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_long_picture);
        rlv = findViewById(R.id.rlv_long_picture);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        // Each ImageView is sized to its bitmap's pixel dimensions, so the bitmaps are shown
        // unscaled and stack to the full strip height.
        adapter = new CommonRecyclerAdapter<Bitmap>(this, mData, R.layout.activity_long_picture_item) {
            @Override
            public void convert(RecyclerViewHolder holder, Bitmap item, int position) {
                ImageView iv = holder.getView(R.id.iv_long_picture_item);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
                params.width = item.getWidth();
                params.height = item.getHeight();
                iv.setLayoutParams(params);
                iv.setImageBitmap(item);
            }
        };
        rlv.setAdapter(adapter);
        // Only UP and DOWN are passed, so rows can only be dragged vertically.
        new ItemTouchHelper(new RlvMoveItem(ItemTouchHelper.DOWN | ItemTouchHelper.UP) { //实现拖动效果
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder start, RecyclerView.ViewHolder end) {
                // Both calls read the positions from the same holders. Swapping the two entries
                // keeps mData in step with the rows the adapter was told moved.
                adapter.notifyItemMoved(start.getAbsoluteAdapterPosition(), end.getAbsoluteAdapterPosition());
                Collections.swap(mData, start.getAbsoluteAdapterPosition(), end.getAbsoluteAdapterPosition());
                return true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                try {
                    // onSelectedChanged is also called with a null holder when a drag ends; that
                    // call throws here and the catch swallows it.
                    viewHolder.itemView.setAlpha(0.6f);
                } catch (Exception e) {
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                try {
                    viewHolder.itemView.setAlpha(1f);
                } catch (Exception e) {
                }
            }
        }).attachToRecyclerView(rlv);
        loadPhoto();
    }

    private void loadPhoto() {
        List<String> photos = getIntent().getStringArrayListExtra("photos");
        // Target strip width in pixels; for example, at density 3 it is 1125.
        int width = DeviceUtils.dip2px(375);
        showLoadLayout();
        // Decoding runs off the UI thread. The bitmaps join the adapter's list, and the adapter is
        // told, only afterwards, on the UI thread.
        new Thread() {
            @Override
            public void run() {
                List<Bitmap> bitmaps = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    // The sampled decode only approaches the target width, so any bitmap that is
                    // not exactly width pixels wide is rescaled below.
                    Bitmap bitmap = zoomBitmap(photos.get(i), width);
                    if (bitmap.getWidth() != width) {
                        Matrix matrix = new Matrix();
                        // The same factor on both axes keeps the aspect ratio. For example, a
                        // 2000x4000 decode with width 1125 gives factor 0.5625 and a 1125x2250
                        // bitmap.
                        matrix.postScale(width / (float) bitmap.getWidth(), width / (float) bitmap.getWidth()); //长和宽放大缩小的比例
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    bitmaps.add(bitmap);
                }
                removeLoadLayout();
                runOnUiThread(() -> {
                    // mData is only changed here on the UI thread, after all photos are decoded,
                    // so the adapter never sees a half-filled list.
                    mData.addAll(bitmaps);
                    adapter.notifyDataSetChanged();
                });
            }
        }.start();
    }


    /**
     * Decodes in two passes: the first reads only the dimensions into options, and the second
     * decodes pixels with the sample size computed from them.
     */
    private Bitmap zoomBitmap(String path, int width) {
        MyLog.i("path  " + path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //只读取大小
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the largest power of two that keeps the decoded width at or above reqWidth, judged
     * by width only. For outWidth 4000 and reqWidth 1125: halfWidth is 2000, and 2000/1 ≥ 1125
     * gives 2. Then 2000/2 = 1000 < 1125 stops the loop, so the result is 2 (about 2000 wide). If
     * outWidth ≤ reqWidth, the result is 1 and the bitmap is scaled up afterwards.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth) {
        // Raw width of image
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth) {

            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps
            // the width no smaller than the requested width.
            while ((halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    protected void initData() {
        setTitleText("拼长图");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("保存");
        rightText.setOnClickListener(this);
        // Built once and reused by every save attempt made without VIP.
        dialog = new CommonDialog(this);
        dialog.setOk("立即开通");
        dialog.setCancel("残忍拒绝");
        dialog.setDesc("开通VIP解锁所有功能，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object object) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Recycles each bitmap; a failure on one is ignored so the rest are still recycled.
        for (int i = 0; i < mData.size(); i++) {
            try {
                mData.get(i).recycle();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void baseClick(View v) {
        if (v.getId() == R.id.tv_title_right) {
            //保存
            if (!SPUtils.isLogin()) {
                new LoginDialog(this).myShow();
                return;
            }
            if (!SPUtils.isVip()) {
                dialog.myShow();
                return;
            }
            showLoadLayout();
            // The screenshot is taken on the UI thread before the worker starts; the worker only
            // writes the finished bitmap to a file.
            Bitmap shotBitmap = BitmapUtils.shotRecyclerView(rlv);
            new Thread() {
                @Override
                public void run() {
                    String photo = SaveUtils.saveBitmap(shotBitmap);
                    // An empty path from saveBitmap is treated as a failed save; nothing is
                    // recorded and the screen stays open.
                    if (!DataUtils.isEmpty(photo)) {
                        dbHelper.save(photo, 1);
                        Toaster.toast("保存成功");
                        removeLoadLayout();
                        // Navigation runs on the UI thread. Posting CloseEvent lets subscribers
                        // close before this screen finishes.
                        runOnUiThread(() -> {
                            Intent intent = new Intent(getApplicationContext(),
                                    ShareOcrActivity.class);
                            intent.putExtra("photo", photo);
                            startActivity(intent);
                            EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
                            finish();
                        });
                    } else {
                        removeLoadLayout();
                        Toaster.toast("保存失败");
                    }
                }
            }.start();
        }
    }
}
