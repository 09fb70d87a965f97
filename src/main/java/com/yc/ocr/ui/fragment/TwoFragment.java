/*
 * Lists the files in the directory that File10Util.getFilePath("file") returns, newest first, and
 * lets the user open or delete them. Each resume reloads mData, which the adapter displays
 * directly. A tap opens image names in the photo viewer and everything else through SystemOpen. A
 * delete request stores the row index and asks for confirmation before removing both the entry and
 * the file on disk.
 */
package com.yc.ocr.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BaseFragment;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.SizeUtils;
import com.yc.ocr.R;
import com.yc.ocr.adapter.MeFileAdapter;
import com.yc.ocr.utils.SystemOpen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwoFragment extends BaseFragment {

    private MeFileAdapter adapter;

    /**
     * Shared with MeFileAdapter, so every change here must be followed by a notify call on the
     * adapter.
     */
    private List<FileEntity> mData = new ArrayList<>();

    private CommonDialog dialog;

    @Override
    public void baseClick(View view) {

    }

    /**
     * Row chosen for deletion. The adapter's delete callback sets it before showing the dialog,
     * and the dialog's ok handler reads it.
     */
    private int index;

    private RecyclerView rlv;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_two_title));
        dialog = new CommonDialog(getActivity());
        dialog.setDesc("删除文件无法复原哦,是否确定删除？");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                // Removes the entry from the list the adapter reads, then deletes the file at that
                // entry's url.
                FileEntity remove = mData.remove(index);
                new File(remove.url).delete();
                adapter.notifyDataSetChanged();
            }
        });

        rlv = findViewById(R.id.rlv_two);
        rlv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MeFileAdapter(getContext(), mData);
        rlv.setAdapter(adapter);

        adapter.setRecyclerOnItemClickListener((view, position) -> {

            // Matching is case-sensitive, so only lowercase .png, .jpg and .jpeg names go to the
            // photo viewer. For example, PHOTO.JPG is opened through SystemOpen instead.
            if (mData.get(position).name.endsWith(".png")
                    || mData.get(position).name.endsWith(".jpg")
                    || mData.get(position).name.endsWith(".jpeg")) {
                BasisInfo.startPhotoLook(mData.get(position).url);
            } else {
                SystemOpen.openText(mData.get(position).url, mData.get(position).name, getContext());
            }

        });

        adapter.listener = new MeFileAdapter.upDataListener() {
            @Override
            public void delete(int index1) {
                index = index1;
                dialog.myShow();
            }

            @Override
            public void update(int index1, String url, String name) {
            }
        };
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_two;
    }


    private void getData() {
        String filePath = File10Util.getFilePath("file");

        File file = new File(filePath);

        File[] files = file.listFiles();
        // listFiles returns null when the directory is missing or unreadable. In that case the
        // current list is left unchanged.
        if (files == null) {
            return;
        }

        // The list is rebuilt only when the file count differs from the number of rows shown. With
        // equal counts, nothing is reloaded.
        if (files.length==mData.size()){
            return;
        }

        mData.clear();
        for (int i = 0; i < files.length; i++) {
            FileEntity entity = new FileEntity();
            entity.name = files[i].getName();
            entity.url = file.getAbsolutePath() + "/" + entity.name;

            // The time field carries the display line: the formatted size, a separator, then the
            // modification time as yyyy-MM-dd HH:mm.
            entity.time = SizeUtils.getSizeGB(files[i].length()) + "  |  " +
                    DataUtils.timeToData(files[i].lastModified(), "yyyy-MM-dd HH:mm");


            // The size field holds the lastModified timestamp in milliseconds, which is what the
            // sort below compares.
            entity.size = files[i].lastModified();

            mData.add(entity);
        }

        // newest first
        Collections.sort(mData, (o1, o2) -> {


            // Sorts in descending order: the larger timestamp comes first, and equal timestamps
            // compare as 0.
            if (o2.size > o1.size) {
                return 1;
            }
            if (o2.size == o1.size) {
                return 0;
            }
            return -1;
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarDarkTheme(getActivity(), true);
        // Refreshes on every resume, so files written while another screen was open appear when
        // the user returns.
        getData();
    }
}
