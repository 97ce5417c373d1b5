/*
 * Stand-in for Yandex Mobile Ads (see com.yandex.mobile.ads.AdRequest): the view that shows a
 * native ad; it holds the ad it was given.
 */
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.nativeads.NativeGenericAd;

public class NativeBannerView extends FrameLayout {

    private NativeGenericAd ad;

    public NativeBannerView(Context context) {
        super(context);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(NativeGenericAd ad) {
        // Only stored here; the library's banner view also renders the ad.
        this.ad = ad;
    }

    public NativeGenericAd getAd() {
        return ad;
    }
}
