/*
 * Implements the four AdsFactory loads on the GDT ad SDK. Each call builds a new SDK loader for
 * the placement id and passes loaded ads, render results or no-ad errors to a callback. GDT may
 * supply a null AdError, and each listener then substitutes its own code and message. The plain
 * feed load keeps its loader and callback in fields, so each call on one instance replaces them;
 * the other loads keep everything local. The reward load hands out its GDTRewardVideoAd wrapper
 * before loading starts, and the listener adapter's cached flag gates playback.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.util.AdError;
import com.pelsaro.and.liuliu.util.badge.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class GDTAdsFactory extends BaseAdsFactory {

    /**
     * Callback of the latest loadFeedAdsList call. The feed listener reads this field when it
     * fires, not the method parameter.
     */
    private OnFeedAdsLoadedCallback mCallback;


    /**
     * Loader of the latest feed request, held until the next feed call replaces it.
     */
    private NativeUnifiedAD mADEngine;

    @Override
    public void loadFeedAdsList(Context context, String id, int size, OnFeedAdsLoadedCallback callback) {
        mADEngine = new NativeUnifiedAD(context, "YOUR_GDT_APP_ID", id, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (mCallback != null) {
                    // The copy turns List<NativeUnifiedADData> into the List<Object> the callback
                    // expects.
                    mCallback.onFeedAdsLoaded(new ArrayList<>(list));
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (mCallback != null) {
                    if (adError != null) {
                        mCallback.onError(adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        // A missing AdError is reported as code 0 with a generic message.
                        mCallback.onError(0, "error");
                    }
                }
            }
        });
        // Starts a request for size ads, then stores the callback the listener will use.
        mADEngine.loadData(size);
        mCallback = callback;
    }

    @Override
    public void loadSingleLargeImageAd(Context context, String id, OnLargeImageAdLoadedCallback callback) {
        // The large-image view spans the screen width in pixels and 300 dp in height, three times
        // the 100 dp used for express feed ads.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context,
                new ADSize(context.getResources().getDisplayMetrics().widthPixels, DisplayUtil.dp2px(context, 300)),
                "YOUR_GDT_APP_ID",
                id,
                new NativeExpressAD.NativeExpressADListener() {

                    @Override
                    public void onNoAD(AdError error) {
                        if (callback != null) {
                            if (error != null) {
                                callback.onError(error.getErrorCode(), error.getErrorMsg());
                            } else {
                                callback.onError(0, "error.");
                            }
                        }
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        // A null or empty list becomes a code 0 error, so the controller's
                        // fallback still runs.
                        if (adList == null || adList.isEmpty()) {
                            if (callback != null) {
                                callback.onError(0, "error");
                            }
                            return;
                        }
                        // Only the first ad is rendered, and success arrives later in
                        // onRenderSuccess. A render exception or a failed render is reported as
                        // code 0.
                        try {
                            adList.get(0).render();
                        } catch (Exception exception) {
                            if (callback != null) {
                                callback.onError(0, "error");
                            }
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        // A failed render carries no code or message, so code 0 is reported.
                        if (callback != null) {
                            callback.onError(0, "error");
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        if (callback != null) {
                            // The rendered NativeExpressADView is itself the View the caller
                            // receives.
                            callback.onAdLoaded(nativeExpressADView);
                        }
                    }

                    // Exposure, click, close, leave-application and overlay events are ignored,
                    // and nothing reaches the caller for them.
                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                    }
                });

        // Requests exactly one ad, matching the single view the callback reports.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void loadRewardVideoAd(Context context, String id, boolean isVertical, OnRewardVideoLoadedCallback callback) {
        // The adapter wraps the caller's callback and is passed both to the SDK as its listener
        // and to GDTRewardVideoAd as its CacheStateAccess. One object therefore receives SDK
        // events and holds the flag the wrapper checks.
        RewardVideoADListenerAdapter adapter = new RewardVideoADListenerAdapter(callback);
        RewardVideoAD ad = new RewardVideoAD(context,
                "YOUR_GDT_APP_ID",
                id,
                adapter,
                true
        );
        if (callback != null) {
            // The wrapper reaches the caller before loadAD is called, and playAdVideo does nothing
            // until the adapter's cached flag is true.
            callback.onRewardVideoAdLoaded(new GDTRewardVideoAd(ad, adapter));
        }
        ad.loadAD();

    }

    @Override
    public void loadExpressNativeFeedAdsList(Context context, String id, int size, OnFeedAdsLoadedCallback callback) {
        // Only load results and no-ad errors are forwarded. Render and interaction events are
        // ignored, and nothing here renders the returned views.
        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (callback != null) {
                    // The caller receives NativeExpressADView objects as List<Object> and must
                    // cast them back.
                    callback.onFeedAdsLoaded(new ArrayList<>(list));
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                if (callback != null) {
                    if (adError != null) {
                        callback.onError(adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        // A missing AdError maps to -1 here, while the other GDT loaders use 0.
                        callback.onError(-1, "error");
                    }
                }
            }
        };
        // The slot is screen width by 100 dp, the same size the CSJ express feed slot accepts.
        NativeExpressAD ad = new NativeExpressAD(context,
                new ADSize(context.getResources().getDisplayMetrics().widthPixels, DisplayUtil.dp2px(context, 100)),
                "YOUR_GDT_APP_ID",
                id,
                listener);
        // All size ads are requested in one call.
        ad.loadAD(size);
    }
}
