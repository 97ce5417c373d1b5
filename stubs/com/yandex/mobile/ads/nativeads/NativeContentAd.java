/*
 * Stand-in for Yandex Mobile Ads (see com.yandex.mobile.ads.AdRequest): a content native ad.
 */
package com.yandex.mobile.ads.nativeads;

public interface NativeContentAd extends NativeGenericAd {
}
