/*
 * Captures one ID-card photo, with the camera or from the album, and returns its file path to the
 * caller under the extra path. initView prepares the output file, sets the overlay mask from the
 * type extra and registers the click listeners. baseClick toggles the flash, triggers a capture or
 * opens the photo picker. The capture callback and onActivityResult both finish the same way: they
 * set RESULT_OK with path and close the screen.
 */
package com.yc.ocr.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.PermissionUtils;
import com.yc.ocr.R;
import com.yc.ocr.camera.CameraView;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends BasisBaseActivity {

    private CameraView cameraView;
    private ImageView takePhotoBtn;
    private ImageView lightButton;
    private File outputFile;
    private final int photoCode = 11019;
    private final int code = 11020;
    private int type = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.bd_ocr_take_picture);
        // One file per activity instance, named by the current time in milliseconds plus .png;
        // every capture in this instance targets it.
        outputFile = new File(File10Util.getFilePath("image_cache", System.currentTimeMillis() + ".png"));
        cameraView = findViewById(R.id.camera_view);
        type = getIntent().getIntExtra("type", 1); //1身份证正面   2身份证反面
        // Any type other than 1 or 2 leaves the camera view's default mask.
        if (type == 1) {
            cameraView.setMaskType(1);
        } else if (type == 2) {
            cameraView.setMaskType(2);
        }
        takePhotoBtn = findViewById(R.id.take_photo_button);
        lightButton = findViewById(R.id.light_button);
        takePhotoBtn.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        findViewById(R.id.album_button).setOnClickListener(this);
    }

    private void updateFlashMode() {
        // Only mode 1 shows the lit icon; every other mode shows the off icon.
        if (cameraView.getCameraControl().getFlashMode() == 1) {
            lightButton.setImageResource(R.drawable.bd_ocr_light_on);
        } else {
            lightButton.setImageResource(R.drawable.bd_ocr_light_off);
        }
    }

    /**
     * The bitmap argument is not used; the result is the path of outputFile, which was handed to
     * takePicture as the capture target. Setting the result runs on the UI thread.
     */
    private CameraView.OnTakePictureCallback takePictureCallback = bitmap ->
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("path", outputFile.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == photoCode && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            // The picker was asked for exactly one image (max and min 1), so only the first path
            // is returned.
            ArrayList<String> data1 = data.getStringArrayListExtra("data");
            intent.putExtra("path", data1.get(0));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing in this class restarts the camera after this stop.
        cameraView.stop();
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.light_button:
                // 0 关闭闪光灯，1 常亮
                if (cameraView.getCameraControl().getFlashMode() == 0) {
                    cameraView.getCameraControl().setFlashMode(1);
                } else {
                    cameraView.getCameraControl().setFlashMode(0);
                }
                updateFlashMode();
                break;
            case R.id.take_photo_button:
                cameraView.takePicture(outputFile, takePictureCallback);
                break;
            case R.id.album_button:
                // The picker opens only when isPermission returns true; otherwise this tap
                // launches nothing here.
                if (PermissionUtils.isPermission(this, "该操作需要存储权限，用于获取本地图片", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code)) {
                    Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
                    intent.putExtra("max", 1);
                    intent.putExtra("min", 1);
                    startActivityForResult(intent, photoCode);
                }
                break;
        }
    }

    @Override
    protected void initData() {

    }
}
