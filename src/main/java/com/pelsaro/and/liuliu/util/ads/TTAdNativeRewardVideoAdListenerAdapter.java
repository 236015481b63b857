/*
 * Gives CSJ reward-video listeners empty defaults for the error, load and cached events plus the
 * inherited cache state, so a subclass overrides only what it handles. Nothing here sets the cache
 * flag, so a subclass must set it itself.
 */
package com.pelsaro.and.liuliu.util.ads;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * CSJ reward-video listener with a cache state; subclasses override the callbacks they need.
 */
public abstract class TTAdNativeRewardVideoAdListenerAdapter extends CacheStateAccess implements TTAdNative.RewardVideoAdListener {

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
    }

    @Override
    public void onRewardVideoCached() {
    }
}
