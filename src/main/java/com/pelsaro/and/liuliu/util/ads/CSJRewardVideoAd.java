/*
 * Wraps a loaded CSJ reward video behind IRewardVideoAd so callers play it without touching the
 * SDK. The CacheStateAccess it shares with the load listener decides when playback may start, and
 * the context must be an Activity for the SDK to show the video over it.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class CSJRewardVideoAd implements IRewardVideoAd {

    private TTRewardVideoAd ad;
    private CacheStateAccess access;
    private Context context;
    private boolean hasShown;

    public CSJRewardVideoAd(TTRewardVideoAd ad, CacheStateAccess access, Context context) {
        this.ad = ad;
        this.access = access;
        this.context = context;
    }

    @Override
    public void playAdVideo() {
        // Plays only after caching and only once, like the GDT handle; CSJ shows it over an activity.
        if (access != null && access.isCached() && !hasShown && context instanceof Activity) {
            // The flag is set just before the show call and never cleared. An uncached state or a
            // non-Activity context leaves it false, so a later call can still play.
            hasShown = true;
            ad.showRewardVideoAd((Activity) context);
        }
    }
}
