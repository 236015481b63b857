/*
 * Three static getters that return their strings unchanged, with no caching or formatting in this
 * class.
 */
package com.cylanix.wnads;

/**
 * The scripts of the ad bridge. Their text is kept in the native library behind cc and handed on
 * as it comes; without that library the first call fails as cc's loading does.
 * Which cc string is which follows the call sites and cc's names: aa() is the JavaScript interface
 * name (WNAds), a() the bridge inject URL, a1() its evaluateJavascript form, b() the ad height
 * script format.
 */
public class JsBridge {

    /**
     * A javascript: URL that finds the page's ad slot and passes its top offset in dp to the
     * bridge's setAdPosition.
     */
    public static String getBridgeInjectUrl() {
        return cc.a();
    }

    /**
     * The same lookup for WebView.evaluateJavascript; the script's result is the offset in dp.
     */
    public static String getAdPositionScript() {
        // AdWebViewClient.locateAdSlot runs this script from SDK 19 on and passes the
        // evaluateJavascript result to AdBridge.setAdPosition.
        return cc.a1();
    }

    /**
     * A javascript: URL format with one placeholder, the height in dp the page reserves for the ad.
     */
    public static String getAdHeightScriptFormat() {
        return cc.b();
    }
}
