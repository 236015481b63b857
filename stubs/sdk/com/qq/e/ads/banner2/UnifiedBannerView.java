// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): a banner view. As with the SDK,
// it stays empty until loadAD(); then it shows a plain placeholder (a grey block with the word 广告) and fires
// receive and exposure. No network.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /** Refresh interval in seconds; the placeholder never changes, so there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }

    /**
     * A load always succeeds here and never calls onNoAD, which the GDT SDK uses to report a
     * failed load.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            setBackgroundColor(0xFFE0E0E0);
            TextView label = new TextView(getContext());
            label.setText("广告");
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * getResources().getDisplayMetrics().density)));
            if (listener != null) {
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }
}
