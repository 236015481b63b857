// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): a loaded reward video.
// The app never shows it (its load callback ignores the ad), so it has no members.
package com.bytedance.sdk.openadsdk;

public class TTRewardVideoAd {
    TTRewardVideoAd() {
    }
}
