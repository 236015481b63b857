/*
 * Holds one cached flag, false until setCached; GDTRewardVideoAd reads it before playing.
 */
package com.pelsaro.and.liuliu.util.ads;

public abstract class CacheStateAccess {

    protected boolean isCached = false;

    public boolean isCached() {
        return isCached;
    }

    public void setCached(boolean cached) {
        isCached = cached;
    }
}
