package com.pelsaro.and.liuliu.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲（CSJ）广告SDK：init(context) 一次，之后 get()
 */
public class TTAdManagerHolder {

    private static final String APP_ID = "YOUR_CSJ_APP_ID";

    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static synchronized void init(Context context) {
        if (sInit) {
            return;
        }
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        String appName = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        TTAdSdk.init(app, new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(appName)
                .build());
        sInit = true;
    }
}
