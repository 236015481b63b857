/*
 * Mutable settings for one ad slot: platform, ad id, display type, size and delay, with chained
 * setters that return this so a caller can build it in one expression. The instance initializer
 * runs before the constructor body, so every instance starts as a native ad with zero size and a
 * delay of 2000.
 */
package com.cylanix.wnads;

public class AdsProperties {
    /**
     * Platform codes and type codes share the value 1 (CSJ and TYPE_NATIVE), so a value in the
     * wrong field is not caught.
     */
    public static final int GDT = 0;
    public static final int CSJ = 1;
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_BANNER = 2;

    public int platform, type, width, height;
    public long delay;
    public String adsId;
    {
        delay = 2000;
        type = TYPE_NATIVE;
        width = height = 0;
    }

    public AdsProperties(int platform, String adsId) {
        this.platform = platform;
        this.adsId = adsId;
    }

    public AdsProperties adsId(String adsId) {
        this.adsId = adsId;
        return this;
    }

    public AdsProperties delay(long delay) {
        this.delay = delay;
        return this;
    }

    public String getAdsId() {
        return adsId;
    }

    public long getDelay() {
        return delay;
    }

    public int getHeight() {
        return height;
    }

    public int getPlatform() {
        return platform;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public AdsProperties height(int height) {
        this.height = height;
        return this;
    }

    public AdsProperties platform(int platform) {
        this.platform = platform;
        return this;
    }

    public AdsProperties type(int type) {
        this.type = type;
        return this;
    }

    public AdsProperties width(int width) {
        this.width = width;
        return this;
    }
}
