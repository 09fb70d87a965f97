/*
 * Shows a local document, taken from the "path" intent extra, in a TBS reader view, with buttons
 * that copy the file into Download or share it. initView starts X5 environment initialisation,
 * whose results arrive through callbacks, and creates the reader view. initData picks the file's
 * extension and either opens the file in the reader or, when preOpen refuses that type, hands it
 * to the SDK's file reader. onDestroy stops the reader.
 */
package com.yc.ocr.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsReaderView;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.http.BaseDownloadCallBack;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.FileUtil;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class WebLookFileOcrActivity extends BasisBaseActivity  {


    private FrameLayout layout;
    private TbsReaderView tbsReaderView;
    private TextView desc;
    private String path;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web_look_file);
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                MyLog.i("onViewInitFinished  "+b);
                // When view init reports failure and the downloader says a core is needed, the SDK
                // is reset and a core download starts.
                if(!b){
                    boolean isDownload = TbsDownloader.needDownload(getApplicationContext(), false);
                    if (isDownload) {
                        QbSdk.reset(getApplicationContext());
                        TbsDownloader.startDownload(getApplicationContext());
                    }
                }
            }

            @Override
            public void onCoreInitFinished() {
                // These loader settings are applied only after the core has finished initialising.
                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
            }
        });
        layout = findViewById(R.id.fl_web_look_file);
        desc = findViewById(R.id.tv_web_look_file_desc);

        // The reader's event callback is empty, so no reader events are handled.
        tbsReaderView = new TbsReaderView(this, (integer, o, o1) -> {

        });
    }

    @Override
    protected void initData() {
        setTitleText("表格识别");
        try {
            // A missing extra gives null, for which getFileType returns "".
            path = getIntent().getStringExtra("path");
            //加载文档
            Bundle bundle = new Bundle();
            bundle.putString("filePath", path);
            bundle.putString("tempPath", File10Util.getBasePath("temp"));
            // preOpen is asked about the extension; for example, "report.xlsx" gives "xlsx". A
            // false result routes the file to openFileReader instead.
            boolean result = tbsReaderView.preOpen(getFileType(path), false);
            if (result) {
                tbsReaderView.openFile(bundle);
                // The hint is written whenever preOpen succeeds, before anything is known about
                // whether openFile rendered the file.
                desc.setText("加载失败，可以尝试通过编辑用外部浏览器打开。\n也可以退出重试！");
                boolean isDownload = TbsDownloader.needDownload(getApplicationContext(), false);
                if (isDownload) {
                    QbSdk.reset(getApplicationContext());
                    TbsDownloader.startDownload(getApplicationContext());
                }
            }else{
                QbSdk.openFileReader(this,path,null,null);
            }
            // The reader view is added to the layout in both branches.
            layout.addView(tbsReaderView);
        }catch (Exception e){
            Toaster.toast("没有找到打开该文件的应用程序");
        }
    }


    @Override
    public void onDestroy(){
        if(tbsReaderView!=null){
            tbsReaderView.onStop();
        }
        super.onDestroy();
    }

    //获取后缀名（不含点），例如：pdf doc ppt ...
    private String getFileType(String filePath) {
        String str = "";

        if(TextUtils.isEmpty(filePath)) {
            return str;
        }
        // The last dot is used, so "a.b.pdf" gives "pdf", and a path with no dot gives "".
        int i = filePath.lastIndexOf('.');
        if(i <= -1) {
            return str;
        }

        str = filePath.substring(i+1);
        return str;
    }

    /**
     * 保存文件至本地或分享文件
     */
    @Override
    public void baseClick(View view) {
        switch (view.getId()){
            case R.id.tv_identify_ok_bc:
                File file = new File(path);
                try {
                    // Streams the file into the Download folder under its own name, and the
                    // callback reports success or failure with a toast.
                    FileUtil.saveFileDownload(file.getName(),1000L, new FileInputStream(file),new BaseDownloadCallBack(){
                        @Override
                        public void success(String p) {
                            Toaster.toast("已成功保存到 Download ");
                        }

                        @Override
                        public void failed() {
                            Toaster.toast("保存失败");
                        }

                        @Override
                        public void progress(int progress) {

                        }
                    });
                } catch (FileNotFoundException e) {
                    Toaster.toast("保存失败");
                }
                break;
            case R.id.tv_identify_ok_fx:
                // Shares the same path that initData opened.
                SystemShareUtils.shareFile(path);
                break;
        }
    }
}
