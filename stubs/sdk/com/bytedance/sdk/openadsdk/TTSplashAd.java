// Stand-in for the CSJ (Pangle / ByteDance) ads SDK (no registry serves it): a splash ad. Its view is
// a full-size placeholder (a grey block with the word 广告 and a 跳过 button). Once the app sets its
// listener the ad reports onAdShow, then onAdTimeOver after a 3 s countdown, unless the user taps
// 跳过 (onAdSkip) or the ad (onAdClicked) first. No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    private static final int INTERACTION_TYPE = 3;
    private static final long COUNTDOWN_MS = 3000;

    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean ended;
    private final Runnable timeOver = () -> end(() -> listener.onAdTimeOver());

    TTSplashAd(Context context) {
        view = TTAdNative.placeholder(context, -1);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(context);
        skip.setText("跳过");
        skip.setPadding(24, 8, 24, 8);
        skip.setOnClickListener(v -> end(() -> listener.onAdSkip()));
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> end(() -> listener.onAdClicked(view, INTERACTION_TYPE)));
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        TTAdNative.HANDLER.post(() -> {
            if (!ended) {
                listener.onAdShow(view, INTERACTION_TYPE);
            }
        });
        TTAdNative.HANDLER.postDelayed(timeOver, COUNTDOWN_MS);
    }

    /** Only the first of time-over, skip and click reaches the listener. */
    private void end(Runnable callback) {
        if (ended || listener == null) {
            return;
        }
        ended = true;
        TTAdNative.HANDLER.removeCallbacks(timeOver);
        callback.run();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
