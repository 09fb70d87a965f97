package com.yc.ocr.camera;

/**
 * 权限回调
 */
public interface PermissionCallback {

    /**
     * 请求权限
     * @return 是否有跳转
     */
    boolean onRequestPermission();
}
