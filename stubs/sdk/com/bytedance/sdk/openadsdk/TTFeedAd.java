// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): one self-rendered feed
// ad. The app only carries it as a list element.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd {
    TTFeedAd() {
    }
}
