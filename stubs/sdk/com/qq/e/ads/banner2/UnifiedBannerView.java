// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): a banner view, here a
// plain placeholder (a grey block with the word 广告). The app never calls loadAD(), so, as with the
// SDK, no banner callback fires. No network.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnifiedBannerView extends FrameLayout {

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        setBackgroundColor(0xFFE0E0E0);
        TextView label = new TextView(activity);
        label.setText("广告");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * getResources().getDisplayMetrics().density)));
    }

    /** Refresh interval in seconds; the placeholder never changes, so there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }
}
