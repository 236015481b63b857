/*
 * Implements the four AdsFactory loads on the CSJ ad SDK. Each method builds an AdSlot for the
 * placement id, gets a fresh TTAdNative from TTAdManagerHolder and passes SDK results to the
 * caller's callback, copying typed ad lists into List<Object>. The large-image load renders the
 * first express ad and reports only after rendering finishes. The reward load wraps the SDK ad in
 * CSJRewardVideoAd, and its listener records a cached flag once the video is cached. No state is
 * kept in fields between calls.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelsaro.and.liuliu.ui.DislikeDialog;
import com.pelsaro.and.liuliu.util.TTAdManagerHolder;
import com.pelsaro.and.liuliu.util.badge.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CSJAdsFactory extends BaseAdsFactory {

    /**
     * size becomes the slot's ad count, so a size of 3 asks the SDK for 3 feed ads.
     */
    public void loadFeedAdsList(Context context, String id, int size, OnFeedAdsLoadedCallback callback) {
        AdSlot mAdSlot = new AdSlot
                .Builder()
                .setAdCount(size)
                .setCodeId(id)
                .setSupportDeepLink(true)
                .build();
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(context);
        ttAdNative.loadFeedAd(mAdSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (callback != null) {
                    // The copy turns List<TTFeedAd> into List<Object>, so the caller receives
                    // TTFeedAd objects and must cast them back.
                    callback.onFeedAdsLoaded(new ArrayList<>(list));
                }
            }
        });
    }

    /**
     * The express feed slot accepts views as wide as the screen in pixels and 100 dp tall, with
     * the height converted to pixels by DisplayUtil.dp2px.
     */
    public void loadExpressNativeFeedAdsList(Context context, String id, int size, OnFeedAdsLoadedCallback callback) {
        AdSlot mAdSlot = new AdSlot
                .Builder()
                .setAdCount(size)
                .setCodeId(id)
                .setExpressViewAcceptedSize(context.getResources().getDisplayMetrics().widthPixels, DisplayUtil.dp2px(context, 100))
                .setSupportDeepLink(true)
                .build();
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(context);
        ttAdNative.loadNativeExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (callback != null) {
                    // Delivers TTNativeExpressAd objects as loaded; no render is started here,
                    // unlike the large-image load.
                    callback.onFeedAdsLoaded(new ArrayList<>(list));
                }
            }
        });
    }

    @Override
    public void loadSingleLargeImageAd(Context context, String id, OnLargeImageAdLoadedCallback callback) {
        // Asks for permissions through TTAdManagerHolder before loading, as the reward loader
        // does; the feed loaders skip this step.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        // One express ad with a fixed accepted size of 640 by 200, not scaled to the screen like
        // the feed slots.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 200)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list returns without calling the callback, so neither onError
                // nor onAdLoaded fires and the controller's fallback does not run.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used. Success is reported from onRenderSuccess after
                // rendering, not from this load callback.
                TTNativeExpressAd mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        if (callback != null) {
                            // The SDK passes msg before code, and the callback takes them in the
                            // reverse order.
                            callback.onError(code, msg);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (callback != null) {
                            // The rendered express view itself is what the caller receives.
                            callback.onAdLoaded(view);
                        }
                    }
                });
                // Starts rendering; the outcome arrives only through the listener set just above.
                mTTAd.render();
                // Remove the ad view from its parent once the user dislikes it
                DislikeDialog.attach(context, mTTAd, filterWord -> {
                    // The view is removed only while its parent is a ViewGroup; a detached view
                    // has a null parent, fails instanceof and is left alone.
                    if (mTTAd.getExpressAdView().getParent() instanceof ViewGroup) {
                        ((ViewGroup) mTTAd.getExpressAdView().getParent()).removeView(mTTAd.getExpressAdView());
                    }
                });
            }
        });
    }

    /**
     * Readiness is signalled through onVideoCached; onRewardVideoAdLoad hands the ad, with its reward
     * listener, to the caller.
     */
    @Override
    public void loadRewardVideoAd(Context context, String id, boolean isVertical, OnRewardVideoLoadedCallback callback) {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        // A reward slot granting an amount of 1 under a fixed reward name, user id and media
        // extra.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setRewardAmount(1)
                .setRewardName("穿山甲视频奖励")
                .setSupportDeepLink(true)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(2)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNativeRewardVideoAdListenerAdapter() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                // The reward listener is attached before the ad is handed over, so a verified
                // reward reaches callback.onReward without any setup by the caller.
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only a verified reward calls onReward; the amount and name the SDK
                        // reports are dropped.
                        if (rewardVerify && callback != null) {
                            callback.onReward();
                        }
                    }

                    @Override
                    public void onAdClose() {
                    }
                });
                if (callback != null) {
                    // this is the load listener, so CSJRewardVideoAd holds the same object whose
                    // cached flag onRewardVideoCached sets.
                    callback.onRewardVideoAdLoaded(new CSJRewardVideoAd(ttRewardVideoAd, this, context));
                }
            }

            @Override
            public void onRewardVideoCached() {
                // The flag is set before onVideoCached fires, so a caller that plays in response
                // already finds it true.
                setCached(true);
                if (callback != null) {
                    callback.onVideoCached();
                }
            }
        });
    }
}
