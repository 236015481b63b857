// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): loads ads. Every load
// answers on the main looper, as the SDK does asynchronously, with placeholder ads (a grey block
// with the word 广告); none fails. No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        HANDLER.post(() -> listener.onNativeExpressAdLoad(expressAds(slot)));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        HANDLER.post(() -> listener.onNativeExpressAdLoad(expressAds(slot)));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        HANDLER.post(() -> {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTFeedAd());
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        HANDLER.post(() -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            listener.onRewardVideoCached();
        });
    }

    /** The placeholder loads at once, so the timeout never elapses. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        HANDLER.post(() -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    private List<TTNativeExpressAd> expressAds(AdSlot slot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) {
            ads.add(new TTNativeExpressAd(context, slot.expressWidth, slot.expressHeight));
        }
        return ads;
    }

    /** The placeholder ad view: a grey block with the word 广告, heightDp tall. */
    static FrameLayout placeholder(Context context, int heightDp) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFFE0E0E0);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setGravity(Gravity.CENTER);
        int height = heightDp < 0 ? FrameLayout.LayoutParams.MATCH_PARENT : (int) (heightDp * context.getResources().getDisplayMetrics().density);
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
