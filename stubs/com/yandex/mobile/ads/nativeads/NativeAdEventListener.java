/*
 * Stand-in for Yandex Mobile Ads (see com.yandex.mobile.ads.AdRequest): what a shown ad reports.
 */
package com.yandex.mobile.ads.nativeads;

public interface NativeAdEventListener {
    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
