/*
 * Supplies review-prompt settings. Thresholds and texts come from Remote Config, while
 * last-launch, last-ask and last-review times live in AppPreferences, and the two setters write to
 * those preferences. One shared instance is kept.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class ReviewRepository {

    private AppPreferences preferences;
    private FirebaseRemoteConfig remoteConfig;
    private static ReviewRepository instance;

    private ReviewRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Only the first call's arguments are kept; later calls return that instance.
     */
    public static ReviewRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new ReviewRepository(preferences, remoteConfig);
        }
        return instance;
    }

    public long getMaxInactiveMillis() {
        // Remote Config holds seconds, and multiplying by 1000 gives milliseconds; for example,
        // 86400 becomes 86,400,000. The int 1000 is widened, so the product is computed as a long.
        return 1000 * remoteConfig.getLong("review_max_inactive");
    }

    public long getLastLaunchTime(){
        return preferences.getLastLaunch();
    }

    public String getFeedbackText(){
        return remoteConfig.getString("review_in_feedback_text");
    }

    public String getStoreText(){
        return remoteConfig.getString("review_in_store_text");
    }

    public long getLastAskTime(){
        return preferences.getLastAskTime();
    }

    public long getThresholdAsk(){
        // Returned unscaled, unlike the two time settings, which are converted to milliseconds.
        return remoteConfig.getLong("review_threshold_ask");
    }

    public long getThresholdIntervalMillis(){
        return 1000 * remoteConfig.getLong("review_threshold_interval");
    }

    public void setLastAskTime(long lastAskTime) {
        this.preferences.setLastAskTime(lastAskTime);
    }

    public void setLastReviewTime(long lastReviewTime){
        this.preferences.setLastReviewTime(lastReviewTime);
    }
}
