/*
 * Sets up, once per process and before any screen opens, the analytics and push SDK, the ad SDK,
 * the IM SDK and the WeChat API, in a fixed order inside onCreate.
 */
package com.pelsaro.and.liuliu;

import android.app.Application;
import android.util.Log;

import com.pelsaro.and.liuliu.util.TTAdManagerHolder;
import com.pelsaro.and.liuliu.util.UmengUtils;
import com.syvalio.api.NIMApi;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Starts once per process what the screens expect to be set up: Umeng and its push, the CSJ ad SDK, NetEase IM and WeChat.
 */
public class MyApplication extends Application {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    @Override
    public void onCreate() {
        super.onCreate();
        String channel = UmengUtils.getChannelName(this);
        // The privacy-policy result is always submitted as granted, between preInit and init, and
        // the channel from UmengUtils is used for both calls.
        UMConfigure.preInit(this, UMENG_APP_KEY, channel);
        UMConfigure.submitPolicyGrantResult(this, true);
        UMConfigure.init(this, UMENG_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
        // The outcome arrives in this callback, which only logs the device token or the two
        // failure strings; nothing else reads them.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("push", "registered: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("push", "register failed: " + s + " " + s1);
            }
        });
        TTAdManagerHolder.init(this);
        NIMApi.getInstance(this).init();
        // Called only for its side effect; the returned API object is discarded.
        BaseActivity.getWxApi(this);
    }
}
