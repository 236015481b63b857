/*
 * Receives a feed request's ads as untyped objects, or an error code.
 */
package com.pelsaro.and.liuliu.util.ads;

import java.util.List;

public interface OnFeedAdsLoadedCallback {
    void onError(int code, String message);

    void onFeedAdsLoaded(List<Object> list);
}
