/*
 * Callers get onGranted at once, on their own thread, when both storage permissions are already
 * held. Otherwise the answer comes later on the main thread from PermissionFragment. The fragment
 * uses this class's PERMISSIONS and isGranted, so the request and the final check cover the same
 * set.
 */
package com.cylanix.web.qrcode.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * 申请读写存储卡权限。已有权限时直接回调 onGranted；否则通过一个不可见的 Fragment 向用户申请，
 * 结果回调 onGranted 或 onDenied。
 */
public class PermissionRequester {

    /**
     * Both must be granted for isGranted to return true; a grant of only one still counts as
     * denied.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * @return 是否已处理该请求（已授权或已发起申请）；无法申请时（context 不是 FragmentActivity）返回 false，且不回调
     */
    public boolean requestPermission(Context context, PermissionCallback callback) {
        if (context == null || callback == null) {
            return false;
        }
        if (isGranted(context)) {
            callback.onGranted();
            return true;
        }
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        FragmentActivity activity = (FragmentActivity) context;
        PermissionFragment fragment = new PermissionFragment();
        fragment.setCallback(callback);
        // commitAllowingStateLoss lets the request be added even after the activity has saved its
        // state, instead of throwing.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, PermissionFragment.TAG)
                .commitAllowingStateLoss();
        return true;
    }

    static boolean isGranted(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
