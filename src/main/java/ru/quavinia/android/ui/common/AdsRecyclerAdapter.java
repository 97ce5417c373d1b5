/*
 * Base RecyclerView adapter that mixes native Yandex ads into a list of items. With ads on, one ad
 * slot follows every adInterval items, and the position helpers translate between adapter
 * positions, ad slots and item indexes. AdViewHolder loads an ad for an empty slot and caches it
 * by adapter position, so a slot that comes back into view rebinds the cached ad instead of
 * loading again.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.analytic.YandexMetricaHelper;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;

public abstract class AdsRecyclerAdapter<T> extends BaseAdapter<T, RecyclerView.ViewHolder> {

    private final static String logTag = AdsRecyclerAdapter.class.toString();
    /**
     * Must be positive while ads are on, since getAdCount divides by it.
     */
    private final int adInterval;
    private boolean adsEnabled;
    /**
     * Keyed by adapter position. It is emptied only when setItems gets null, so a new non-null
     * list keeps the cached ads at the same positions.
     */
    private Map<Integer, NativeGenericAd> adCache = new Hashtable<>();

    protected AdsRecyclerAdapter(int adInterval, boolean adsEnabled) {
        this.adInterval = adInterval;
        this.adsEnabled = adsEnabled;
    }

    protected static View inflateView(int v, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(v, parent, false);
    }

    @Override
    public void setItems(List<T> items) {
        if (items == null) {
            this.adCache.clear();
        }

        super.setItems(items);
    }

    protected int getAdCount() {
        int adCount;

        // Example with adInterval 5: 12 items give 12 / 5 = 2 ads, and 7 items give 1.
        int payloadCount = items == null ? 0 : items.size();

        if (adsEnabled) {
            adCount = payloadCount / adInterval;
        } else {
            adCount = 0;
        }

        return adCount;
    }

    protected int getAdsBeforePosition(int position) {
        int adCount;

        if (adsEnabled) {
            // An ad occupies every (adInterval + 1)th position. With adInterval 5, position 12 has
            // 12 / 6 = 2 ads before it (at 5 and 11). For a non-ad position, the position minus
            // this count is the item index, so position 12 is item 10.
            adCount = position / (adInterval + 1);
        } else {
            adCount = 0;
        }

        return adCount;
    }

    protected NativeGenericAd getAd(int position) {
        return adCache.get(position);
    }

    public boolean isAdPosition(int position) {
        boolean isAdPosition;

        // With adInterval 5 the ad slots are 5, 11, 17 and so on, the positions whose remainder
        // mod 6 is 5.
        if (adsEnabled && position % (adInterval + 1) == adInterval) {
            isAdPosition = true;
        } else {
            isAdPosition = false;
        }

        return isAdPosition;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        boolean refresh = this.adsEnabled != adsEnabled;
        this.adsEnabled = adsEnabled;
        if (refresh) {
            // A full refresh is needed because toggling ads shifts every position after the first
            // slot.
            notifyDataSetChanged();
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder implements NativeAdLoader.OnLoadListener, NativeAdEventListener {

        NativeBannerView adView;
        private NativeAdLoader adLoader;
        /**
         * Adapter position of the last bindAd. A load that finishes later stores and shows its ad
         * under this position, even if the holder has since been rebound.
         */
        private int position;

        public AdViewHolder(View view) {
            super(view);

            adView = view.findViewById(R.id.ad);
            NativeAdLoaderConfiguration loaderConfiguration =
                    new NativeAdLoaderConfiguration.Builder("YOUR_AD_UNIT_ID", true)
                            .setImageSizes("medium").build();

            // Without an initialized helper, adLoader stays null, and empty slots are just hidden
            // with no request made.
            if (YandexMetricaHelper.isInitialized()) {
                adLoader = new NativeAdLoader(adView.getContext(), loaderConfiguration);

                adLoader.setOnLoadListener(this);
            }
        }

        public void bindAd(NativeGenericAd ad, int position) {
            this.position = position;

            // An empty slot starts a load and stays hidden until a loaded callback rebinds it with
            // the ad.
            if (ad == null) {
                if (adLoader != null) {
                    adLoader.loadAd(AdRequest.builder().build());
                }

                adView.setVisibility(View.GONE);
            } else {
                ad.setAdEventListener(this);
                adView.setAd(ad);
                adView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdClosed() {
            AnalyticsUtils.trackEvent("yad_closed", Param.create("position", position));
        }

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            AnalyticsUtils.trackEvent("yad_failed_to_load");
            // On failure the slot stays hidden and nothing is cached, so the next bind of that
            // position requests again.
            adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLeftApplication() {
            AnalyticsUtils.trackEvent("yad_left_app", Param.create("position", position));
        }

        @Override
        public void onAdOpened() {
            AnalyticsUtils.trackEvent("yad_opened", Param.create("position", position));
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            AnalyticsUtils.trackEvent("yad_loaded", Param.create("content", "app_install"));

            adCache.put(position, nativeAppInstallAd);
            bindAd(nativeAppInstallAd, position);
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            AnalyticsUtils.trackEvent("yad_loaded", Param.create("content", "content"));

            adCache.put(position, nativeContentAd);
            bindAd(nativeContentAd, position);
        }
    }
}
