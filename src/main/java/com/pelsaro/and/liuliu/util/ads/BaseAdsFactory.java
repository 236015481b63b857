/*
 * Empty base that both platform factories extend, adding no behaviour.
 */
package com.pelsaro.and.liuliu.util.ads;

public abstract class BaseAdsFactory implements AdsFactory {
}
