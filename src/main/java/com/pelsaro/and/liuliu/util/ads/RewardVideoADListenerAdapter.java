/*
 * Bridges the GDT SDK's reward-video events to the app's OnRewardVideoLoadedCallback. The callback
 * may be null, in which case caching only flips the inherited cache flag. Every event other than
 * caching, reward and error has an empty body, so loads, shows, clicks and closes reach no one.
 */
package com.pelsaro.and.liuliu.util.ads;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * GDT reward-video listener that records the cache state and hands cached, reward and error on to the callback.
 */
public class RewardVideoADListenerAdapter extends CacheStateAccess implements RewardVideoADListener {

    private final OnRewardVideoLoadedCallback callback;

    public RewardVideoADListenerAdapter(OnRewardVideoLoadedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onADLoad() {
    }

    @Override
    public void onVideoCached() {
        // The flag is set before the callback runs, so a callback that plays the video straight
        // away already finds the state cached.
        setCached(true);
        if (callback != null) {
            callback.onVideoCached();
        }
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADExpose() {
    }

    @Override
    public void onReward() {
        if (callback != null) {
            callback.onReward();
        }
    }

    @Override
    public void onADClick() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADClose() {
    }

    @Override
    public void onError(AdError adError) {
        if (callback != null) {
            // AdError is flattened into its code and message, the same (int, String) shape that
            // the CSJ listener's onError receives.
            callback.onError(adError.getErrorCode(), adError.getErrorMsg());
        }
    }
}
