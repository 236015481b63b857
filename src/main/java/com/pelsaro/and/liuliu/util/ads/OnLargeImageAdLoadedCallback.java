/*
 * Receives one ready view for a large-image ad, or an error.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.view.View;

public interface OnLargeImageAdLoadedCallback {
    void onError(int code, String msg);

    void onAdLoaded(View view);
}
