/*
 * Stand-in for Yandex Mobile Ads (see com.yandex.mobile.ads.AdRequest). There is no ad service:
 * each load answers, on the main thread as the real loader does, that no ad is available.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

public class NativeAdLoader {

    public interface OnLoadListener {
        void onAdFailedToLoad(AdRequestError error);

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);
    }

    private final NativeAdLoaderConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnLoadListener listener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always reports no fill without any network request; the library fetches an ad and may
        // report it loaded.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new AdRequestError(AdRequestError.NO_FILL,
                        "No ad for " + configuration.getBlockId()));
            }
        });
    }
}
