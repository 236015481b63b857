/*
 * Startup splash screen that shows a full-screen ad from the TTAdNative SDK and then moves to
 * MainActivity. loadSplashAd builds the ad slot and waits for the result, with a time limit. Every
 * ending leads to goToMainActivity: a load error, a timeout, a missing splash view, or the user
 * clicking or skipping the ad, or the ad finishing. A successful load also reports the app open to
 * the server.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.TTAdManagerHolder;

import org.json.JSONObject;

public class OpenAdActivity extends BaseActivity {
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent status and navigation bars need API 19, so older versions skip both flags.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明导航栏
        }
        setContentView(R.layout.activity_open_ad);

        //获取开屏广告容器
        frameLayout = (FrameLayout)findViewById(R.id.open_advert);

        //加载开屏广告
        loadSplashAd(this, "YOUR_SPLASH_AD_ID", frameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadSplashAd(Context context, String adId, FrameLayout bottomLayout) {
        //step1:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(context);

        //适配Android M+系统的开屏权限问题
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);

        //创建广告位参数，注意：需要使用setImageAcceptedSize方法设置广告RatioView的宽高
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)   //根据广告平台选择的尺寸，传入同比例尺寸
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // The 3000 passed at the end of loadSplashAd is the load time limit in milliseconds.
            // Both failure callbacks leave for MainActivity, so a failed or slow ad does not keep
            // the user on this screen.
            @Override
            public void onError(int code, String message) {
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                {
                    // Reports the app open with the stored uid once an ad has loaded. The if100000
                    // handler is empty, so the response is ignored and the splash does not wait on
                    // it.
                    String uid = SPUtil.read(OpenAdActivity.this,"uid");
                    String url = api("/v4/version/appopen?type=2&version=9.0.1&user_id="+uid);
                    HttpTool.get(OpenAdActivity.this, url, new HttpTool.Run(){
                        @Override
                        public void if100000(JSONObject jo) throws Exception {
                        }
                    });
                }
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // With no splash view or no container there is nothing to show, so the user goes
                // straight on, though the listener below is still attached.
                if (view != null && bottomLayout != null) {
                    bottomLayout.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    bottomLayout.addView(view);
                } else {
                    goToMainActivity();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Clicking the ad, skipping it or its countdown ending all lead to
                    // MainActivity; onAdShow needs no action.
                    @Override
                    public void onAdClicked(View view, int type) {
                        goToMainActivity();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goToMainActivity();
                    }
                });
            }
        }, 3000);
    }

    /**
     * finish() removes the splash so that Back from MainActivity does not return to it.
     */
    private void goToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        this.finish();
    }

}
