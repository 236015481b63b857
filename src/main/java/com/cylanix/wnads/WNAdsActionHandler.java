/*
 * Bundles the caller's listeners for the two ad SDKs so that one object can be passed through
 * WNAds into AdWebViewClient and AdBridge. The fields are public and also have getters and
 * setters; any of them may be left null, and nothing here checks for that.
 */
package com.cylanix.wnads;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressAD;

public class WNAdsActionHandler {
    /**
     * The two CSJ listeners come from the TTAdNative and TTNativeExpressAd types; the GDT one is
     * the NativeExpressAD listener.
     */
    public TTAdNative.NativeExpressAdListener CSJNativeExpressAdListener;
    public NativeExpressAD.NativeExpressADListener GDTNativeExpressADListener;
    public TTNativeExpressAd.ExpressAdInteractionListener CSJExpressAdInteractionListener;

    public TTNativeExpressAd.ExpressAdInteractionListener getCSJExpressAdInteractionListener() {
        return CSJExpressAdInteractionListener;
    }

    public TTAdNative.NativeExpressAdListener getCSJNativeExpressAdListener() {
        return CSJNativeExpressAdListener;
    }

    public NativeExpressAD.NativeExpressADListener getGDTNativeExpressADListener() {
        return GDTNativeExpressADListener;
    }

    public void setCSJExpressAdInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener CSJExpressAdInteractionListener) {
        this.CSJExpressAdInteractionListener = CSJExpressAdInteractionListener;
    }

    public void setCSJNativeExpressAdListener(TTAdNative.NativeExpressAdListener CSJNativeExpressAdListener) {
        this.CSJNativeExpressAdListener = CSJNativeExpressAdListener;
    }

    public void setGDTNativeExpressADListener(NativeExpressAD.NativeExpressADListener GDTNativeExpressADListener) {
        this.GDTNativeExpressADListener = GDTNativeExpressADListener;
    }
}
