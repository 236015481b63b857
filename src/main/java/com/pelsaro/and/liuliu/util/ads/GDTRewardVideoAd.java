/*
 * Wraps a GDT reward video that plays only when the access is non-null, its cached flag is true
 * and the SDK reports the ad not yet shown; otherwise playAdVideo does nothing.
 */
package com.pelsaro.and.liuliu.util.ads;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class GDTRewardVideoAd implements IRewardVideoAd {

    private RewardVideoAD ad;
    private CacheStateAccess access;


    public GDTRewardVideoAd(RewardVideoAD ad, CacheStateAccess access) {
        this.ad = ad;
        this.access = access;
    }

    @Override
    public void playAdVideo() {
        if (access != null && access.isCached() && !ad.hasShown()) {
            ad.showAD();
        }
    }
}
