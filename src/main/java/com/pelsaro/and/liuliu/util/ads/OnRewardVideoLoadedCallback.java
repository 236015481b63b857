/*
 * Reward video events: the playable handle, cache readiness, a verified reward and errors.
 */
package com.pelsaro.and.liuliu.util.ads;

public interface OnRewardVideoLoadedCallback {
    void onError(int code, String message);

    void onVideoCached();

    void onReward();

    void onRewardVideoAdLoaded(IRewardVideoAd ad);
}
