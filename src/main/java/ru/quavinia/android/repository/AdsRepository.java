/*
 * Answers whether ads are shown and how often, using stored preferences and a remote config value.
 * It is a lazily created singleton.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class AdsRepository {
    private static AdsRepository instance;

    private AppPreferences preferences;
    private FirebaseRemoteConfig remoteConfig;

    private AdsRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Only the first call's arguments are kept; later calls return the same instance and ignore
     * their own arguments.
     */
    public static AdsRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new AdsRepository(preferences, remoteConfig);
        }
        return instance;
    }

    public int getAdsFrequency() {
        // The remote value is cast to int and floored at 6. For example, 3 gives 6 and 10 stays
        // 10.
        return Math.max((int) remoteConfig.getLong("ads_frequency"), 6);
    }

    public boolean isAdsEnabled() {
        if (preferences.isAdFree()) {
            return false;
        } else {
            // When the stored preferences are not ad-free, the answer comes from the
            // AppPreferences.getInstance() singleton, not from the preferences field.
            return AppPreferences.getInstance().isAdsEnabled();
        }
    }
}
