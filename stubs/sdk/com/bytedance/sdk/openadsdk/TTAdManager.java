// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): hands out ad loaders.
// requestPermissionIfNecessary asks for nothing: the stand-in needs no permission.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
