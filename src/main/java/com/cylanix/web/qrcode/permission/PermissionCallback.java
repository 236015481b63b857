/*
 * At most one of the two methods runs for each request that PermissionRequester handles.
 */
package com.cylanix.web.qrcode.permission;

public interface PermissionCallback {
    /**
     * 已获得读写存储卡权限
     */
    void onGranted();

    /**
     * 用户拒绝了读写存储卡权限
     */
    void onDenied();
}
