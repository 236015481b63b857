// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): a reward video.
// loadAD() reports onADLoad then onVideoCached; showAD() plays no video and reports, in the SDK's
// order, onADShow, onADExpose, onReward, onVideoComplete, onADClose. Callbacks are posted to the
// main looper. No network.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        shown = false;
        handler.post(() -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /**
     * onADClick and onError are never called here.
     */
    public void showAD() {
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
