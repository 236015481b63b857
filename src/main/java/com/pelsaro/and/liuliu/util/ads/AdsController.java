/*
 * Routes ad requests to two ad SDK factories, CSJ and GDT, through one lazily created shared
 * instance. Feed, express feed and large-image loads try one platform first and, only when it
 * reports an error, retry on the other. The caller therefore gets either the first success or the
 * second platform's error. Reward video loads pick a single platform by a type flag and have no
 * fallback. Forwarding steps skip delivery when the caller's callback is null.
 */
package com.pelsaro.and.liuliu.util.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.List;

public class AdsController {

    /**
     * Null until the first getInstance call, then the one instance every caller shares.
     */
    private static AdsController sInstance;

    public static String TAG = AdsController.class.getSimpleName();

    /**
     * Both factories are built once in the constructor and reused for every request, so any state
     * a factory keeps in fields is shared across calls.
     */
    private AdsFactory mCSJFactory;
    private AdsFactory mGDTFactory;

    private AdsController(Context context) {
        mCSJFactory = new CSJAdsFactory();
        mGDTFactory = new GDTAdsFactory();
    }

    /**
     * The outer null test avoids locking once the instance exists. The inner test stops two
     * threads that both passed the outer test from each building one. Contexts passed after the
     * first call are ignored.
     */
    public static AdsController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdsController.class) {
                if (sInstance == null) {
                    sInstance = new AdsController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks CSJ for count feed ads under csjId, and a success goes straight to the caller. A CSJ
     * error is logged, then the same count is requested from GDT under gdtId.
     */
    public void loadFeedAdsList(Context context, String csjId, String gdtId, int count, OnFeedAdsLoadedCallback callback) {
        mCSJFactory.loadFeedAdsList(context, csjId, count, new OnFeedAdsLoadedCallback() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, message);
                loadFeedByGDTPlatform(context, gdtId, count, callback);
            }

            @Override
            public void onFeedAdsLoaded(List<Object> list) {
                if (callback != null) {
                    callback.onFeedAdsLoaded(list);
                }
            }
        });
    }

    /**
     * Last leg of the feed fallback: with no platform left, GDT's error is logged and forwarded
     * unchanged.
     */
    private void loadFeedByGDTPlatform(Context context, String gdtId, int count, OnFeedAdsLoadedCallback callback) {
        mGDTFactory.loadFeedAdsList(context, gdtId, count, new OnFeedAdsLoadedCallback() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onFeedAdsLoaded(List<Object> list) {
                if (callback != null) {
                    callback.onFeedAdsLoaded(list);
                }
            }
        });
    }

    public void loadSingleLargeImageAdAndCSJ2Main(Context context, String id1, String id2, OnLargeImageAdLoadedCallback callback) {
        loadSingleLargeImageAd(mCSJFactory, mGDTFactory, context, id1, id2, callback);
    }

    /**
     * Swaps both the factories and the ids so id1 still belongs to CSJ and id2 to GDT. For
     * example, ids "a" and "b" make GDT load "b" first, and CSJ loads "a" only if that fails.
     */
    public void loadSingleLargeImageAdAndGDT2Main(Context context, String id1, String id2, OnLargeImageAdLoadedCallback callback) {
        loadSingleLargeImageAd(mGDTFactory, mCSJFactory, context, id2, id1, callback);
    }

    /**
     * mFirst loads id1, and on error mSecond loads id2. The first error is only logged, and only
     * the second error's code and message reach the caller. A null mSecond makes the first error
     * final.
     */
    private void loadSingleLargeImageAd(AdsFactory mFirst, AdsFactory mSecond, Context context, String id1, String id2, OnLargeImageAdLoadedCallback callback) {
        mFirst.loadSingleLargeImageAd(context, id1, new OnLargeImageAdLoadedCallback() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, message);
                if (mSecond == null) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                    return;
                }
                mSecond.loadSingleLargeImageAd(context, id2, new OnLargeImageAdLoadedCallback() {
                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, message);
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                    }

                    @Override
                    public void onAdLoaded(View view) {
                        if (callback != null) {
                            callback.onAdLoaded(view);
                        }
                    }
                });
            }

            @Override
            public void onAdLoaded(View view) {
                if (callback != null) {
                    callback.onAdLoaded(view);
                }
            }
        });
    }

    /**
     * Type 0 selects CSJ and any other value selects GDT. The callback goes to the factory
     * unwrapped, so an error is not retried elsewhere.
     */
    public void loadRewardVideoAd(Context context, int type, String id, boolean isVertical, OnRewardVideoLoadedCallback callback) {
        if (type == 0) {
            mCSJFactory.loadRewardVideoAd(context, id, isVertical, callback);
            return;
        }
        mGDTFactory.loadRewardVideoAd(context, id, isVertical, callback);
    }

    /**
     * Same CSJ-then-GDT order as loadFeedAdsList but for express ads, and the CSJ error is not
     * logged. The caller only ever sees GDT's error.
     */
    public void loadNativeExpressFeedAdsList(Context context, String csjId, String gdtId, int count, OnFeedAdsLoadedCallback callback) {
        mCSJFactory.loadExpressNativeFeedAdsList(context, csjId, count, new OnFeedAdsLoadedCallback() {
            @Override
            public void onError(int code, String message) {
                mGDTFactory.loadExpressNativeFeedAdsList(context, gdtId, count, new OnFeedAdsLoadedCallback() {
                    @Override
                    public void onError(int code, String message) {
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                    }

                    @Override
                    public void onFeedAdsLoaded(List<Object> list) {
                        if (callback != null) {
                            callback.onFeedAdsLoaded(list);
                        }
                    }
                });
            }

            @Override
            public void onFeedAdsLoaded(List<Object> list) {
                if (callback != null) {
                    callback.onFeedAdsLoaded(list);
                }
            }
        });
    }
}
