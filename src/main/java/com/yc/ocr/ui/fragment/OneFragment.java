/*
 * Turns taps on the home tiles into OCR, photo and audio screens. A single-photo tile stores a
 * request code and picture limits in fields, then shows a picker dialog. The dialog's choice sets
 * type and either opens the in-app picker for a result or hands off to SystemPhoto, whose returned
 * path is kept for later. When a permission prompt answers, onRequestPermissionsResult replays the
 * tile's action from its request code. onActivityResult routes the picked image to the screen for
 * that code, taking it from the returned list when type is 1 and from the stored path otherwise.
 */
package com.yc.ocr.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.yc.basis.base.BaseFragment;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.SystemPhoto;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.dialog.SelectPhotoDialog;
import com.yc.ocr.ui.CardActivity;
import com.yc.ocr.ui.EditPhotoOcrActivity;
import com.yc.ocr.ui.IdentifyOcrActivity;
import com.yc.ocr.ui.LocationAudio2Activity;
import com.yc.ocr.ui.PhotoCorrectOcrActivity;
import com.yc.ocr.ui.ReadAloudActivity;
import com.yc.ocr.ui.SelectPhotoOkOcrActivity;
import com.yc.ocr.ui.SpeechTextActivity;
import com.yc.ocr.ui.VipActivity;

import java.util.ArrayList;

public class OneFragment extends BaseFragment {

    /**
     * Upsell prompt shown by the tv_one_bgsb tile to logged-in users who are not VIP. Its confirm
     * button opens VipActivity.
     */
    private CommonDialog dialog;

    /**
     * One picker dialog shared by every single-photo tile. Which action it serves depends on the
     * code, max and min set just before myShow is called.
     */
    private SelectPhotoDialog photoDialog;

    @Override
    public void baseClick(View view) {
        switch (view.getId()) {
            case R.id.tv_one_bdzwz://本地音频转文本

                // Opens the audio screen right away only when the check returns true. Otherwise
                // bdCode lets onRequestPermissionsResult open it once the permissions are granted.
                if (PermissionUtils.isPermission(getActivity(), "该操作需要存储权限，用于获取本地音频转文字", new String[]{Manifest.permission
                        .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, bdCode)) {
                    startActivity(new Intent(getContext(), LocationAudio2Activity.class));
                }
                break;

            case R.id.tv_one_wzzyy://文字转语言
                startActivity(new Intent(getContext(), ReadAloudActivity.class));
                break;
            case R.id.tv_one_yyzwz://语言转文字
                startActivity(new Intent(getContext(), SpeechTextActivity.class));
                break;
            case R.id.tv_one_wjsm://文件扫码
                // The picker dialog's listener reads these three fields, so they must be set
                // before photoDialog.myShow(). Each single-photo tile uses max = min = 1.
                code = wjsmCode;
                max = 1;
                min = 1;
                photoDialog.myShow();
                break;
            case R.id.tv_one_wzsb://文字识别
                code = wzsbCode;
                max = 1;
                min = 1;
                photoDialog.myShow();
                break;
            case R.id.tv_one_pzfy://拍照翻译
                code = pzfyCode;
                max = 1;
                min = 1;
                photoDialog.myShow();
                break;
            case R.id.tv_one_bgsb://办公识别

                // The order of the checks matters: a logged-out user sees the login dialog, a
                // logged-in non-VIP user sees the upsell dialog, and only a VIP reaches the
                // picker.
                if (!SPUtils.isLogin()) {
                    new LoginDialog(getActivity()).myShow();
                    return;
                }

                if (!SPUtils.isVip()) {
                    dialog.myShow();
                    return;
                }
                code = bgsbCode;
                max = 1;
                min = 1;

                photoDialog.myShow();

                break;
            case R.id.tv_one_sfz://身份证
                startActivity(new Intent(getContext(), CardActivity.class));
                break;
            case R.id.tv_one_pct://拼长图
                if (isPermission(pctCode)) {
                    // Skips the picker dialog and opens the multi-photo picker directly, asking
                    // for 2 to 9 images.
                    startSelectPhoto(pctCode, 9, 2);
                }
                break;
            case R.id.tv_one_tpbj://图片编辑
                code = tpbjCode;
                max = 1;
                min = 1;
                photoDialog.myShow();
                break;
            case R.id.tv_one_zypt://自由拼
                if (isPermission(zyptCode)) {
                    // Works like the tile above, but the lower bound is 1, so 1 to 9 images are
                    // accepted.
                    startSelectPhoto(zyptCode, 9, 1);
                }
                break;
        }
    }

    /**
     * Request code of the tile that last opened the picker dialog. The dialog listener uses it
     * both as the permission request code and as the activity request code.
     */
    private int code;

    /**
     * Picture count limits handed to SelectPhotoActivity as the min and max extras.
     */
    private int min, max;

    /**
     * Source chosen in the picker dialog: 1 for the in-app picker, 2 for SystemPhoto. The value
     * persists across actions, so both result callbacks rely on whatever the most recent dialog
     * choice left here.
     */
    private int type;


    /**
     * Path returned by SystemPhoto.goPhotoAlbum. onActivityResult reads it when type is not 1 and
     * for request code 1003.
     */
    private String path;

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_one_title));

        photoDialog = new SelectPhotoDialog(getActivity());

        photoDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {

                // The dialog reports the chosen option as an int. Option 1 starts the in-app
                // picker only when isPermission returns true. Any other value goes through
                // SystemPhoto with the same request code, and the path it returns is kept.
                if ((int) o == 1) {
                    type = 1;

                    if (isPermission(code)) {
                        startSelectPhoto(code, max, min);
                    }

                } else {
                    type = 2;
                    path = SystemPhoto.goPhotoAlbum(getActivity(), code);
                }
            }
        });


        dialog = new CommonDialog(getContext());
        dialog.setOk("立即开通");
        dialog.setCancel("残忍拒绝");
        dialog.setDesc("开通VIP解锁所有功能，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {

                startActivity(new Intent(getContext(), VipActivity.class));

            }
        });


        findViewById(R.id.tv_one_wjsm).setOnClickListener(this);
        findViewById(R.id.tv_one_wzsb).setOnClickListener(this);
        findViewById(R.id.tv_one_pzfy).setOnClickListener(this);
        findViewById(R.id.tv_one_bgsb).setOnClickListener(this);
        findViewById(R.id.tv_one_sfz).setOnClickListener(this);
        findViewById(R.id.tv_one_pct).setOnClickListener(this);
        findViewById(R.id.tv_one_zypt).setOnClickListener(this);
        findViewById(R.id.tv_one_tpbj).setOnClickListener(this);
        findViewById(R.id.tv_one_wzzyy).setOnClickListener(this);
        findViewById(R.id.tv_one_yyzwz).setOnClickListener(this);
        findViewById(R.id.tv_one_bdzwz).setOnClickListener(this);
    }


    /**
     * Asks for read and write external storage, using the given code as the request code. Callers
     * continue only on true, and the code lets onRequestPermissionsResult resume the matching
     * action.
     */
    private boolean isPermission(int code) {
        return PermissionUtils.isPermission(getActivity(), "该操作需要存储权限，用于获取本地图片并识别图片中的文字", new String[]{Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_one;
    }

    @Override
    protected void initData() {


    }

    //文件扫描
    private final int wjsmCode = 11001;
    //文字识别
    private final int wzsbCode = 11002;
    //拍照翻译
    private final int pzfyCode = 11003;
    //办公识别
    private final int bgsbCode = 11004;
    //身份证
    private final int sfzCode = 11005;
    //拼长图
    private final int pctCode = 11007;
    //图片编辑
    private final int tpbjCode = 11008;

    //本地音频转文本
    private final int bdCode = 13007;

    //自由拼
    private final int zyptCode = 11006;


    /**
     * Opens SelectPhotoActivity for a result under the given request code. For example,
     * startSelectPhoto(pctCode, 9, 2) sends max 9 and min 2, and the chosen paths come back in the
     * data string list.
     */
    private void startSelectPhoto(int code, int max, int min) {
        Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("min", min);
        startActivityForResult(intent, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the requested permissions are not verified, only a toast is shown and no action is
        // replayed.
        if (!PermissionUtils.verificationPermission(getActivity(), permissions)) {
            Toaster.toast("请去权限管理开通权限，才能更好的使用此功能");
            return;
        }

        // For the dialog-driven tiles, the replay uses type to choose between the in-app picker
        // and SystemPhoto, and reassigns path in the second case.
        if (requestCode == wjsmCode) {
            if (type == 1) {
                startSelectPhoto(wjsmCode, 1, 1);
            } else {
                path = SystemPhoto.goPhotoAlbum(getActivity(), wjsmCode);
            }
        }

        if (requestCode == wzsbCode) {
            if (type == 1) {
                startSelectPhoto(wzsbCode, 1, 1);
            } else {
                path = SystemPhoto.goPhotoAlbum(getActivity(), wzsbCode);
            }
        }

        if (requestCode == pzfyCode) {
            if (type == 1) {
                startSelectPhoto(pzfyCode, 1, 1);
            } else {
                path = SystemPhoto.goPhotoAlbum(getActivity(), pzfyCode);
            }
        }


        if (requestCode == bgsbCode) {
            if (type == 1) {
                startSelectPhoto(bgsbCode, 1, 1);
            } else {
                path = SystemPhoto.goPhotoAlbum(getActivity(), bgsbCode);
            }
        }

        if (requestCode == sfzCode) {
            startActivity(new Intent(getContext(), CardActivity.class));
        }


        // The multi-photo tiles replay with the same fixed limits their taps use.
        if (requestCode == pctCode) {
            startSelectPhoto(pctCode, 9, 2);
        }

        if (requestCode == zyptCode) {
            startSelectPhoto(zyptCode, 9, 1);
        }

        // This branch always replays through the in-app picker with one image, whatever type
        // holds.
        if (requestCode == tpbjCode) {
            startSelectPhoto(tpbjCode, 1, 1);
        }

        if (requestCode == bdCode) {
            startActivity(new Intent(getContext(), LocationAudio2Activity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch below requires RESULT_OK, so a cancelled picker opens nothing.
        super.onActivityResult(requestCode, resultCode, data);

        //拍照取结果的页面
        if (requestCode == wjsmCode && resultCode == Activity.RESULT_OK) {

            Intent intent = new Intent(getContext(), PhotoCorrectOcrActivity.class);

            // With type 1, the in-app picker returns a list and only its first entry is used,
            // since exactly one image was requested. Otherwise the stored path is forwarded.
            if (type == 1) {
                ArrayList<String> img = data.getStringArrayListExtra("data");
                intent.putExtra("path", img.get(0));

            } else {
                intent.putExtra("path", path);
            }
            startActivity(intent);

        }

        if (requestCode == wzsbCode && resultCode == Activity.RESULT_OK) {

            Intent intent = new Intent(getContext(), IdentifyOcrActivity.class);
            // The type extra marks which tile started IdentifyOcrActivity: 1 here, 2 for pzfyCode
            // and 3 for bgsbCode.
            intent.putExtra("type", 1);

            if (type == 1) {
                ArrayList<String> img = data.getStringArrayListExtra("data");
                intent.putExtra("path", img.get(0));
            } else {
                intent.putExtra("path", path);
            }
            startActivity(intent);
        }

        if (requestCode == pzfyCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getContext(), IdentifyOcrActivity.class);
            intent.putExtra("type", 2);
            if (type == 1) {
                ArrayList<String> img = data.getStringArrayListExtra("data");
                intent.putExtra("path", img.get(0));
            } else {
                intent.putExtra("path", path);
            }
            startActivity(intent);
        }


        if (requestCode == bgsbCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getContext(), IdentifyOcrActivity.class);
            intent.putExtra("type", 3);
            if (type == 1) {
                ArrayList<String> img = data.getStringArrayListExtra("data");
                intent.putExtra("path", img.get(0));
            } else {
                intent.putExtra("path", path);
            }
            startActivity(intent);

        }

        if (requestCode == pctCode && resultCode == Activity.RESULT_OK) {
            // The whole returned list is forwarded as photos. This tile passes type 3, and the
            // free-layout tile below passes type 2.
            ArrayList<String> photos = data.getStringArrayListExtra("data");
            Intent intent = new Intent(getContext(), SelectPhotoOkOcrActivity.class);
            intent.putExtra("photos", photos);
            intent.putExtra("type", 3);
            startActivity(intent);
        }

        if (requestCode == zyptCode && resultCode == Activity.RESULT_OK) {
            ArrayList<String> photos = data.getStringArrayListExtra("data");

            Intent intent = new Intent(getContext(), SelectPhotoOkOcrActivity.class);
            intent.putExtra("photos", photos);
            intent.putExtra("type", 2);
            startActivity(intent);
        }


        if (requestCode == tpbjCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getContext(), EditPhotoOcrActivity.class);
            if (type == 1) {
                ArrayList<String> photos = data.getStringArrayListExtra("data");
                intent.putExtra("path", photos.get(0));
            } else {
                intent.putExtra("path", path);
            }
            startActivity(intent);
        }

        // Uses only the stored path. An empty path shows an error toast instead of opening the
        // correction screen.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (DataUtils.isEmpty(path)) {
                Toaster.toast("图片有误，请重试");
                return;
            }
            Intent intent = new Intent(getContext(), PhotoCorrectOcrActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the dark flag false, so the status bar setting is restored
        // each time this page returns.
        StatusBarUtil.setStatusBarDarkTheme(getActivity(), false);
    }
}
