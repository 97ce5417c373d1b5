/*
 * Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads, 2.x native-ad API), which no
 * registry serves. Ads are not rebuilt: a request carries nothing, and every load ends without an
 * ad (see NativeAdLoader), so ad slots stay hidden.
 */
package com.yandex.mobile.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Always empty; the library's request carries targeting data.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
