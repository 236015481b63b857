/*
 * Carries one storage permission request from PermissionRequester, which must call setCallback
 * before adding the fragment. onCreate launches the system dialog, and the launcher's result comes
 * back through onResult, which reports once and then removes the fragment.
 */
package com.cylanix.web.qrcode.permission;

import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * 不可见的 Fragment：创建后即申请权限，收到结果后回调并移除自身
 */
public class PermissionFragment extends Fragment {

    static final String TAG = "wq_permission";

    private PermissionCallback callback;

    /**
     * Registered in the field initializer, which runs before onCreate; AndroidX requires
     * registration before the fragment is created, so calling launch in onCreate is allowed.
     */
    private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    onResult();
                }
            });

    void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建后已没有回调，不再申请
        if (callback == null) {
            remove();
            return;
        }
        launcher.launch(PermissionRequester.PERMISSIONS);
    }

    private void onResult() {
        PermissionCallback cb = callback;
        // Cleared before reporting, so a second result cannot call the caller again.
        callback = null;
        // 以系统中的实际授权状态为准
        boolean granted = PermissionRequester.isGranted(requireContext());
        // The fragment is removed whether or not a callback is still held.
        remove();
        if (cb == null) {
            return;
        }
        if (granted) {
            cb.onGranted();
        } else {
            cb.onDenied();
        }
    }

    private void remove() {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
