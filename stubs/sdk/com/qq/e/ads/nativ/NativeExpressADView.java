// Stand-in for the GDT (Tencent Guangdiantong) ads SDK (no registry serves it): a template ad view.
// It is a plain placeholder (a grey block with the word 广告); render() reports success and then the
// exposure, a click reports onADClicked. No network.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(0xFFE0E0E0);
        TextView label = new TextView(context);
        label.setText("广告");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (100 * getResources().getDisplayMetrics().density)));
        setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onADClicked(this);
            }
        });
    }

    /**
     * onRenderFail is never called here, while the GDT SDK calls it when a template cannot be
     * drawn.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(this);
            }
            if (listener != null) {
                listener.onADExposure(this);
            }
        });
    }

    /** Releases the ad: no callback reaches the listener afterwards. */
    public void destroy() {
        listener = null;
    }
}
