// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): a loaded reward video.
// Showing it "plays" at once and fires the listener in the SDK's order: show, video complete, reward verify, close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onAdClose();
    }

    private RewardAdInteractionListener listener;
    private final int rewardAmount;
    private final String rewardName;

    TTRewardVideoAd(AdSlot slot) {
        this.rewardAmount = slot.rewardAmount;
        this.rewardName = slot.rewardName;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * This stub ignores the activity and opens no screen, while the SDK plays the video in its own
     * full-screen activity.
     */
    public void showRewardVideoAd(Activity activity) {
        if (listener == null) return;
        TTAdNative.HANDLER.post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, rewardAmount, rewardName);
            listener.onAdClose();
        });
    }
}
