/*
 * Lists the device's audio files and hands the tapped one back to the screen that opened this one.
 * initView builds a vertical list whose rows show each file's name, its time and a size scaled to
 * B, KB, M or GB. initData scans on a worker thread and then appends the results on the UI thread.
 * A row tap returns the file's url under "audioPath" and its name under "name" with RESULT_OK,
 * then finishes.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SystemFindFile;
import com.yc.ocr.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioActivity extends BasisBaseActivity {

    private RecyclerView rlv;
    private List<FileEntity> mData = new ArrayList<>();
    private CommonRecyclerAdapter<FileEntity> adapter;
    /**
     * These three values are 1024, 1024² and 1024³. Each serves as the upper bound of one unit's
     * range and as the divisor for the next unit up.
     */
    private double b_size = 1024;
    private double kb_size = 1024 * 1024;
    private double m_size = 1024 * 1024 * 1024;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_audio);
        rlv = findViewById(R.id.rlv_select_audio);
        rlv.setLayoutManager(new LinearLayoutManager(this));

        // The adapter reads mData directly, so the rows appear only once the background scan has
        // filled the list and notifyDataSetChanged runs.
        adapter = new CommonRecyclerAdapter<FileEntity>(this, mData, R.layout.activity_select_audio_item) {
            @Override
            public void convert(RecyclerViewHolder holder, FileEntity o, int position) {
                TextView name = holder.getView(R.id.tv_file_item_name);
                TextView time = holder.getView(R.id.tv_file_item_time);
                name.setText(o.name);
                String size = "";
                // A size of zero or less shows as 0B. A size up to 1024 shows its raw value
                // followed by B. For 2048, the first bound is exceeded but not the second, so the
                // code divides by 1024, rounds to 2 through DataUtils.roundDouble, and shows KB.
                if (o.size <= 0) {
                    size = "0B";
                } else if (o.size <= b_size) {
                    size = o.size + "B";
                } else if (o.size <= kb_size) {
                    size = DataUtils.roundDouble(o.size / b_size) + "KB";
                } else if (o.size <= m_size) {
                    size = DataUtils.roundDouble(o.size / kb_size) + "M";
                } else {
                    size = DataUtils.roundDouble(o.size / m_size) + "GB";
                }
                time.setText(o.time + "  " + size);
            }
        };
        rlv.setAdapter(adapter);

        // The position indexes mData, which holds exactly the items the adapter shows, so the
        // returned url and name belong to the tapped row.
        adapter.setRecyclerOnItemClickListener((view, position) -> {
            Intent intent = new Intent();
            intent.putExtra("audioPath", mData.get(position).url);
            intent.putExtra("name", mData.get(position).name);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    protected void initData() {
        showLoadLayout();
        new Thread() {
            @Override
            public void run() {
                // The scan runs off the main thread; its results join the list, and the adapter is
                // told to refresh, on the UI thread.
                List<FileEntity> music = SystemFindFile.getAllMusic();
                runOnUiThread(() -> {
                    mData.addAll(music);
                    adapter.notifyDataSetChanged();
                });
                removeLoadLayout();
            }
        }.start();
    }

    @Override
    public void baseClick(View v) {

    }
}
