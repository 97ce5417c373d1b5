/*
 * Stand-in for Yandex Mobile Ads (see com.yandex.mobile.ads.AdRequest): an app-install native ad.
 */
package com.yandex.mobile.ads.nativeads;

public interface NativeAppInstallAd extends NativeGenericAd {
}
