/*
 * Shows a fixed list of five voice choices and returns the tapped one to the caller. initView
 * builds the list and an adapter over that same list. initData attaches the click listener, so a
 * click index maps straight into mData.
 */
package com.yc.ocr.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.ocr.R;
import com.yc.ocr.adapter.AnchorAdapter;
import com.yc.ocr.entity.IconType;

import java.util.ArrayList;
import java.util.List;

/**
 * 音色选择
 */
public class AnchorActivity extends BasisBaseActivity {

    private RecyclerView rlv;

    private AnchorAdapter adapter;
    private List<IconType> mData = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_anchor2);
        // Each entry holds a label, an icon and a string code, and all three travel with the
        // returned IconType.
        mData.add(new IconType("普通女生", R.drawable.ptnvs, "0"));
        mData.add(new IconType("普通男声", R.drawable.ptns, "1"));
        mData.add(new IconType("度丫丫", R.drawable.dyy, "4"));
        mData.add(new IconType("度逍遥", R.drawable.dxy, "3"));
        mData.add(new IconType("特别男声", R.drawable.tbns, "2"));
        rlv = findViewById(R.id.rlv_anchor);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AnchorAdapter(this, mData);
        rlv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        setTitleText("选主播");
        // Relies on initView having created adapter. The chosen IconType goes back under the key
        // IconType with RESULT_OK, and the screen closes.
        adapter.setRecyclerOnItemClickListener((ItemView, index) -> {
            Intent intent = new Intent();
            intent.putExtra("IconType", mData.get(index));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void baseClick(View view) {

    }
}
