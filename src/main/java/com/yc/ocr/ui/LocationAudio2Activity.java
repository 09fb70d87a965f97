/*
 * Lists locally stored audio records from a DBHelper2 history table and lets the user import a new
 * audio file or delete a record. The title bar's right button starts SelectAudioActivity for a
 * result. The returned path is copied by File10Util.saveFile into an "audio" folder, and on
 * success a new DataEntity2 is saved and the list reloaded. The activity and the adapter share one
 * DBHelper2, which the activity reaches through adapter.helper and closes in onDestroy. loadData
 * also asks the adapter to fetch values for records that have a taskId but no text yet.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseDownloadCallBack;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.adapter.LocationAudioAdapter;
import com.yc.ocr.db.DBHelper2;
import com.yc.ocr.entity.DataEntity2;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

//选择本地音频类
public class LocationAudio2Activity extends BasisBaseActivity {
    /**
     * Request code that ties the startActivityForResult call to the check in onActivityResult;
     * results with any other code are ignored.
     */
    private final int musicCode = 4401;
    private RecyclerView rlv;
    private LocationAudioAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<DataEntity2> mData = new ArrayList<>();
    private DBHelper2 helper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location_audio);
        helper = new DBHelper2(this);
        rlv = findViewById(R.id.rlv_location_audio);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LocationAudioAdapter(this, mData);
        // loadData and delete read the database through adapter.helper, so this assignment has to
        // happen before either is called.
        adapter.helper = helper;
        adapter.activity = this;
        rlv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        titleLayout.setRightTvClick(view -> {
            startActivityForResult(new Intent(getApplicationContext(), SelectAudioActivity.class), musicCode);
        });
        loadData();
    }

    /**
     * The dialog's cancel slot carries the "删除" label set below, so the deletion runs in cancel.
     * The ok slot, labelled "取消", has no override here.
     */
    public void delete(DataEntity2 entity) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void cancel(Object o) {
                adapter.helper.deleteHistory(entity);
                loadData();
            }
        });
        dialog.myShow();
        dialog.setDesc("删除记录之后，文件也会一起删除哦，确定删除吗?");
        dialog.setCancel("删除");
        dialog.setOk("取消");
    }

    /**
     * Reloads the list, then collects the taskIds of records that have a taskId but empty text.
     * For example, with three records where only one has taskId "t1" and no text, it calls
     * getValue(["t1"]). getValue is skipped when nothing qualifies.
     */
    public void loadData() {
        mData.clear();
        mData.addAll(adapter.helper.queryHistory());
        adapter.notifyDataSetChanged();
        if (mData.size() <= 0) {
            showNoMessage();
        } else {
            removeNoMessage();
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < mData.size(); i++) {
                if (!DataUtils.isEmpty(mData.get(i).taskId) && DataUtils.isEmpty(mData.get(i).text))
                    list.add(mData.get(i).taskId);
            }
            if (list.size() > 0)
                adapter.getValue(list);
        }
    }

    /**
     * Repeats the reload without the pending taskId lookup, so returning to the screen refreshes
     * the rows but does not request values again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mData.clear();
        mData.addAll(adapter.helper.queryHistory());
        adapter.notifyDataSetChanged();
        if (mData.size() <= 0) {
            showNoMessage();
        } else {
            removeNoMessage();
        }
    }

    public void showVip() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDesc("开通VIP可以无限使用改功能哟~");
        dialog.baseDialogListener = new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        };
        dialog.setOk("前往开通");
        dialog.myShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; a cancelled pick does not get past this
        // check.
        if (requestCode == musicCode && resultCode == RESULT_OK) {
            try {
                // If "audioPath" is absent, the FileInputStream constructor fails and the catch
                // below shows the same failure toast.
                String mp3 = data.getStringExtra("audioPath");
                File10Util.saveFile("audio", File10Util.getName(mp3), new FileInputStream(mp3), new BaseDownloadCallBack() {
                    @Override
                    public void progress(int progress) {

                    }

                    @Override
                    public void success(String path) {
                        DataEntity2 entity = new DataEntity2();
                        entity.initTime();
                        entity.path = path;
                        // A new record gets its time from initTime and a fixed endTime of
                        // "00:00:00"; no duration is read from the file here.
                        entity.endTime = "00:00:00";
                        helper.saveHistory(entity);
                        loadData();
                    }

                    @Override
                    public void failed() {
                        Toaster.toast("获取本地音频文件失败");
                    }
                });
            } catch (Exception e) {
                Toaster.toast("获取本地音频文件失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper that the adapter also holds, so nothing may query through it after
        // this.
        helper.close();
        super.onDestroy();
    }

    @Override
    public void baseClick(View v) {

    }
}
