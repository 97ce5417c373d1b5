/*
 * A LiveData that, while it has active observers, emits a GPS status paired with a location from
 * the fused location provider. The constructor builds a LocationRequest from the optional
 * LocationTimeout: the accuracy flag picks the priority, the timeout sets the request duration and
 * the age sets the maximum update age. onActive checks permission and then the location settings.
 * On success, startLocationUpdates subscribes if still active; on failure, handleSettingsFailure
 * either starts the system resolution or posts ERROR. onInactive unsubscribes. Each result posts
 * ENABLED with a location, or ERROR.
 */
package ru.quavinia.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;

import java.util.Timer;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.ui.JsLoveApp;
import ru.quavinia.android.vo.GpsStatus;

public class LocationLiveData extends LiveData<Pair<GpsStatus, Location>> {

    /**
     * Created by the first checkSettings that passes the permission check, then reused.
     */
    private  FusedLocationProviderClient fusedLocationClient;
    private  final LocationRequest locationRequest;
    private final Context context;
    private final Activity activity;
    /**
     * Static, so it is shared by all instances and keeps the last fix across them.
     */
    private static Location lastLocation = null;
    /**
     * Guards the active check in startLocationUpdates. onActive and onInactive write active
     * without holding it.
     */
    private  final Object lock = new Object();
    private  boolean active;

    private final long timeoutMillis;
    /**
     * Seconds; the constructor converts it to milliseconds for the request.
     */
    private  final long maxAge;
    private final boolean highAccuracy;
    private  boolean locationReceived;

    private Timer timeoutTimer;

    private final LocationCallback locationCallback = new LocationCallback() {
                // Runs on the main looper given in requestLocationUpdates. A null result posts
                // nothing.
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    cancelTimer();
                    locationReceived = true;
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        lastLocation = location;
                        postValue(Pair.create(GpsStatus.ENABLED, lastLocation));
                    } else {
                        postValue(Pair.create(GpsStatus.ERROR, null));
                    }
                }
            };

    public LocationLiveData(Activity activity, Context context, int timeout, JsLoveApp.LocationTimeout locationTimeout) {
        this.activity = activity;
        this.context = context;

        // Defaults with no LocationTimeout: maximum age 360 seconds, low-power priority, and no
        // timeout (-1).
        long maxAge = 360;
        boolean highAccuracy = false;
        long timerTimeout = -1;

        if (locationTimeout != null) {
            maxAge = locationTimeout.getAge();
            if (locationTimeout.getAccuracy() != null) {
                highAccuracy = locationTimeout.getAccuracy();
            }

            // A timeout of zero or less keeps -1, which leaves the request duration at
            // Long.MAX_VALUE.
            if (locationTimeout.getTimeout() > 0) {
                timerTimeout = locationTimeout.getTimeout();
            }
        }

        this.maxAge = maxAge;
        this.highAccuracy = highAccuracy;
        this.timeoutMillis = timerTimeout;

        int priority = highAccuracy ? Priority.PRIORITY_HIGH_ACCURACY : Priority.PRIORITY_LOW_POWER;

        // A minimum interval of 0 accepts updates as fast as they come. The timeout is used as
        // milliseconds as given, so 10000 ends the request after 10000 ms.
        LocationRequest.Builder requestBuilder = new LocationRequest.Builder(priority)
                .setMinUpdateIntervalMillis(0)
                .setDurationMillis(timerTimeout > 0 ? timerTimeout : Long.MAX_VALUE);

        // The age is in seconds: 360 becomes 360000 ms. Zero or less leaves the builder's default.
        if (maxAge > 0) {
            requestBuilder.setMaxUpdateAgeMillis(maxAge * 1000);
        }

        this.locationRequest = requestBuilder.build();
    }

    private void handleSettingsFailure(Exception ex) {
        if (ex instanceof ResolvableApiException) {
            try {
                ResolvableApiException rae = (ResolvableApiException) ex;
                // Request code 9 comes back to the activity's result handler. Nothing is posted
                // here on this path.
                rae.startResolutionForResult(activity, 9 );
            } catch (IntentSender.SendIntentException sIEx) {
                postValue(Pair.create(GpsStatus.ERROR, null));
            }
        } else {
            postValue(Pair.create(GpsStatus.ERROR, null));
        }
    }

    private void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    private void removeLocationUpdates() {
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void checkSettings() {
        // Posts ERROR and stops before any client work when neither fine nor coarse permission is
        // held.
        locationReceived = false;

        if (!hasLocationPermission()) {
            postValue(Pair.create(GpsStatus.ERROR, null));
            return;
        }

        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();

        // The settings check finishes later, and both outcomes run on the main-thread executor.
        LocationServices.getSettingsClient(context)
                .checkLocationSettings(settingsRequest)
                .addOnSuccessListener(AppExecutors.create().getMainThread(), response -> {
                    startLocationUpdates(response);
                })
                .addOnFailureListener(AppExecutors.create().getMainThread(), ex -> {
                    handleSettingsFailure(ex);
                });
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Observers may leave while the settings check is pending, so active is re-read under the lock
     * to avoid subscribing after onInactive.
     */
    private void startLocationUpdates(LocationSettingsResponse settingsResponse) {
        synchronized (lock) {
            if (active) {
                fusedLocationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.getMainLooper()
                );
            }
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Set before checkSettings, so the asynchronous success path sees it.
        this.active = true;
        checkSettings();
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        this.active = false;
        // Unsubscribing clears a pending settings result's effect, because the active check fails
        // from now on.
        removeLocationUpdates();
        cancelTimer();
    }
}
