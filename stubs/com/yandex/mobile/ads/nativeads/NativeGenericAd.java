/*
 * Stand-in for Yandex Mobile Ads (see com.yandex.mobile.ads.AdRequest): a loaded native ad.
 */
package com.yandex.mobile.ads.nativeads;

public interface NativeGenericAd {
    /**
     * The only member here; the library's ads also expose their assets and binding.
     */
    void setAdEventListener(NativeAdEventListener listener);
}
