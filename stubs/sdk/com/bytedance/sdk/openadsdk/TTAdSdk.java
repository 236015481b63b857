// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): the SDK entry point.
// init records nothing (the stand-in needs no settings); getAdManager returns the one manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
