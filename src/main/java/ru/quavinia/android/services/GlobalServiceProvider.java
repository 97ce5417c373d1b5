/*
 * Checks, when built, which push and location services the device has, and hands results to
 * observers through LiveData. Location is driven by requestLocation: each timeout posted to
 * timeoutLiveData makes switchMap build a new location source, from Google Play services when they
 * are available and otherwise from the platform location manager. Push setup goes through
 * initPushToken2, which picks a provider by the given priority, records its name in the static
 * pushType and, for FCM, posts the token with the app id to tokenResponseLiveData.
 */
package ru.quavinia.android.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import ru.quavinia.android.ui.JsLoveApp;
import ru.quavinia.android.utils.LocationLiveData;
import ru.quavinia.android.utils.LocationManagerLiveData;

public class GlobalServiceProvider {

    private static final String TAG = GlobalServiceProvider.class.toString();

    Activity activity;
    Context context;

    /**
     * Starts false and nothing in this class sets it, so the rms branches run only after other
     * code has set it true.
     */
    public static boolean rustoreAvailable = false;

    boolean googleAvailable = false;
    boolean huaweiAvailable = false;

    MutableLiveData timeoutLiveData;
    MutableLiveData tokenResponseLiveData;
    MutableLiveData messageLiveData;

    /**
     * Set in the constructor from timeoutLiveData; left null on the Huawei branch, so
     * getLocationLiveData then returns null.
     */
    LiveData locationLiveData;

    /**
     * Static, so the last init call on any instance decides it; it is set before any token
     * arrives.
     */
    public static String pushType;

    public static boolean isGooglePlayAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public static boolean isHmsAvailable(Context context) {
        // Always false, so huaweiAvailable is false and no hms branch is taken.
        return false;
    }

    public static void warmUp() {
    }

    public GlobalServiceProvider(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        timeoutLiveData = new MutableLiveData<JsLoveApp.LocationTimeout>();
        tokenResponseLiveData = new MutableLiveData<TokenResponse>();
        messageLiveData = new MutableLiveData<String>();
        googleAvailable = isGooglePlayAvailable(context);
        huaweiAvailable = isHmsAvailable(context);
        // Availability is read once here; a later change, such as an update of Play services, is
        // not seen by this instance.
        if (googleAvailable) {
            Log.d(TAG, "---------> GlobalServiceProvider() isGooglePlayServicesAvailable = true");
            // Nothing is emitted until requestLocation posts a timeout; each new timeout swaps in
            // a fresh source and the previous one stops being observed.
            locationLiveData = Transformations.switchMap(timeoutLiveData, (JsLoveApp.LocationTimeout locationTimeout) -> {
                return createLocationLiveData(activity, context, locationTimeout);
            });
        } else if (huaweiAvailable) {
            Log.d(TAG, "---------> GlobalServiceProvider() isHmsAvailable = true");
        } else {
            Log.d(TAG, "---------> GlobalServiceProvider() LocationManagerLiveData = true");
            locationLiveData = Transformations.switchMap(timeoutLiveData, (JsLoveApp.LocationTimeout locationTimeout) -> {
                return createLocationManagerLiveData(activity, context, locationTimeout);
            });
        }
    }

    private void postMessage(String message) {
        messageLiveData.postValue(message);
    }

    private void requestToken(String appId) {
        // The Task from getToken is not waited on, and messageLiveData receives the app id, not a
        // token.
        FirebaseMessaging.getInstance().getToken();
        activity.runOnUiThread(() -> {
            postMessage(appId);
        });
    }

    private static LiveData createLocationLiveData(Activity activity, Context context, JsLoveApp.LocationTimeout locationTimeout) {
        return new LocationLiveData(activity, context, 1, locationTimeout);
    }

    private static LiveData createLocationManagerLiveData(Activity activity, Context context, JsLoveApp.LocationTimeout locationTimeout) {
        return new LocationManagerLiveData(activity, context, 1, locationTimeout);
    }

    public void fetchPushToken(String appId) {
        // Without Google Play services nothing happens and no message is posted.
        if (googleAvailable) {
            new Thread(() -> {
                requestToken(appId);
            }).start();
        }
    }

    public LiveData getMessageLiveData() {
        return messageLiveData;
    }

    public LiveData getLocationLiveData() {
        return locationLiveData;
    }

    public LiveData getTokenResponseLiveData() {
        return tokenResponseLiveData;
    }

    static String getTag() {
        return TAG;
    }

    public void initFcm(String appId) {
        Log.d(TAG, "------> initPushToken() firebase");
        pushType = "fcm";
        // Asynchronous: on failure only a warning is logged and nothing is posted, so observers of
        // tokenResponseLiveData get no value from this call.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                String token = task.getResult();
                Log.d(TAG, "-------> tokenResponseLiveData.postValue #2");
                tokenResponseLiveData.postValue(new TokenResponse(token, appId));
            }
        });

    }

    public void initHms(String appId) {
        // Only records the push type; no token response is posted from here.
        Log.d(TAG, "------> initPushToken() huawei");
        pushType = "hms";
    }

    public void initRustore(String appId) {
        Log.d(TAG, "------> initPushToken() rustore");
        pushType = "rms";
    }

    /** Drops the push token; observers get a null token for the app id. */
    public void resetPermission(String appId) {
        // deleteToken runs asynchronously and is not awaited, so the null token may be posted
        // before the deletion finishes.
        FirebaseMessaging.getInstance().deleteToken();
        tokenResponseLiveData.postValue(new TokenResponse(null, appId));
    }

    public void requestLocation(JsLoveApp.LocationTimeout locationTimeout) {
        // postValue hands the value over to the main thread; if two timeouts are posted before it
        // runs, only the later one reaches switchMap.
        timeoutLiveData.postValue(locationTimeout);
    }

    /**
     * An inner class, so each instance holds a reference to its provider.
     */
    public class TokenResponse {
        public TokenResponse(String token, String appId) {
            this.token = token;
            this.appId = appId;
        }

        String token;
        String appId;

        public String getAppId() {
            return appId;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Tries pushServicesPriority in order and starts the first entry that is available, skipping
     * unknown and unavailable names, e.g. [rms, fcm] with only Google services starts FCM; an
     * empty list uses the fixed order fcm, hms, rms. The list must not be null, since its size is
     * logged first.
     */
    public void initPushToken2(String appId, ArrayList<String> pushServicesPriority) {
        Log.d(TAG, "--------> isGoogleServicesAvailable = " + googleAvailable +
                " | isHuaweiServicesAvailable = " + huaweiAvailable + 
                " | isRustoreServicesAvailable = " + rustoreAvailable
        );
        Log.d(TAG, "--------> pushServicesPriority = " + pushServicesPriority.size());
        if (!pushServicesPriority.isEmpty()) {
            for (String service : pushServicesPriority) {
                if (service.equals("fcm") && googleAvailable) {
                    initFcm(appId);
                    return;
                } else if (service.equals("hms") && huaweiAvailable) {
                    initHms(appId);
                    return;
                } else if (service.equals("rms") && rustoreAvailable) {
                    initRustore(appId);
                    return;
                }
            }
        } else {
            if (googleAvailable) {
                initFcm(appId);
                return;
            } else if (huaweiAvailable) {
                initHms(appId);
                return;
            } else if (rustoreAvailable) {
                initRustore(appId);
                return;
            }

        }
        // Reached when no provider started, including a non-empty list with none available; the
        // null token still gives observers an answer.
        Log.d(TAG, "-------> tokenResponseLiveData.postValue #1");
        tokenResponseLiveData.postValue(new TokenResponse(null, appId));
    }
}
