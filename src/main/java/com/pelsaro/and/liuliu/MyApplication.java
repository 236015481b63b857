package com.pelsaro.and.liuliu;

import android.app.Application;

import com.pelsaro.and.liuliu.util.TTAdManagerHolder;
import com.pelsaro.and.liuliu.util.UmengUtils;
import com.syvalio.api.NIMApi;
import com.umeng.commonsdk.UMConfigure;

/**
 * Starts once per process what the screens expect to be set up: Umeng, the CSJ ad SDK, NetEase IM and WeChat.
 */
public class MyApplication extends Application {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        String channel = UmengUtils.getChannelName(this);
        UMConfigure.preInit(this, UMENG_APP_KEY, channel);
        UMConfigure.submitPolicyGrantResult(this, true);
        UMConfigure.init(this, UMENG_APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        TTAdManagerHolder.init(this);
        NIMApi.getInstance(this).init();
        BaseActivity.getWxApi(this);
    }
}
