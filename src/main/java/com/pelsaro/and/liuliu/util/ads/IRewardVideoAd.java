/*
 * Platform-neutral handle a caller uses to start a loaded reward video.
 */
package com.pelsaro.and.liuliu.util.ads;

public interface IRewardVideoAd {
    void playAdVideo();
}
