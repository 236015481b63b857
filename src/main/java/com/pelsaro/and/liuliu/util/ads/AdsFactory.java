/*
 * Common contract for both ad platforms: each load takes a placement id and reports through its
 * matching callback instead of returning a value, letting AdsController swap platforms.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;

public interface AdsFactory {

    void loadFeedAdsList(Context context, String id, int count, OnFeedAdsLoadedCallback callback);

    void loadSingleLargeImageAd(Context context, String id, OnLargeImageAdLoadedCallback callback);

    void loadRewardVideoAd(Context context, String id, boolean isVertical, OnRewardVideoLoadedCallback callback);

    void loadExpressNativeFeedAdsList(Context context, String id, int count, OnFeedAdsLoadedCallback callback);
}
