/*
 * A LiveData that emits a GPS status and location from the platform LocationManager, using the GPS
 * provider for high accuracy and the network provider otherwise. onActive checks permission, asks
 * for updates with no minimum time or distance, and starts a timeout timer. Each fix goes to
 * handleLastLocation, which posts it and unsubscribes when it is fresh enough, and otherwise
 * restarts the timer. When the timer fires, handleLastLocationWithTimer checks the cached fix
 * again: a fresh one is posted with the subscription kept, and a missing one posts
 * ERROR_AFTER_TIMER and unsubscribes. A disabled provider posts DISABLED.
 */
package ru.quavinia.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.ui.JsLoveApp;
import ru.quavinia.android.vo.GpsStatus;

public class LocationManagerLiveData extends LiveData<Pair<GpsStatus, Location>> {

    private static final String TAG = LocationManagerLiveData.class.toString();
    /**
     * -1 means no timer; startTimer runs only for larger values.
     */
    private long timerTimeoutMillis = -1;
    /**
     * With the default 0, only a fix whose time is not before the current clock counts as fresh.
     * Older fixes are dropped without restarting the timer, because that step needs a positive
     * age.
     */
    private long maxAgeMillis = 0;
    private boolean highAccuracy = false;
    private Context context;
    private LocationManager locationManager;
    /**
     * Static, so it is shared by every instance, and the timer path may read a fix that another
     * instance received.
     */
    private static Location lastLocation = null;
    private String provider;
    private Activity activity;
    /**
     * Package-private. Its tasks run on the Timer's own thread.
     */
    Timer timeoutTimer = null;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            Log.d(TAG, "onLocationChanged: " + lastLocation);
            // Cancels the pending timeout before judging the new fix, so the timer cannot also
            // report for it.
            stopTimer();
            handleLastLocation();
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG,  "onProviderDisabled: " + provider);
            // Posts DISABLED but keeps the subscription, so a later enable can still deliver
            // fixes.
            Executor executor = AppExecutors.create().getMainThread();
            executor.execute(() -> deliverDisabled());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged: provider=" + provider + ", status=" + status);
        }

        private void deliverDisabled() {
            postValue(Pair.create(GpsStatus.DISABLED, null));
        }
    };

    /**
     * The timeout argument is not used. Age, accuracy and timer come from locationTimeout; age is
     * given in seconds, as LocationLiveData reads it.
     */
    public LocationManagerLiveData(Activity activity, Context context, int timeout, JsLoveApp.LocationTimeout locationTimeout) {
        // The timeout parameter is never read here.
        this.activity = activity;
        this.context = context;

        if (locationTimeout != null) {
            // Seconds to milliseconds: an age of 360 gives 360000.
            this.maxAgeMillis = locationTimeout.getAge() * 1000;
            if (locationTimeout.getAccuracy() != null) {
                this.highAccuracy = locationTimeout.getAccuracy();
            }
            if (locationTimeout.getTimeout() > 0) {
                // Used as milliseconds as given, and only when positive.
                this.timerTimeoutMillis = locationTimeout.getTimeout();
            }
        }

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Fixed at construction; switching accuracy needs a new instance.
        provider = highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        Log.d(TAG, "-----------> LocationManagerLiveData() timerTimeout = " + timerTimeoutMillis);
    }

    /**
     * Example: with a maximum age of 360000, a fix 400000 ms old is too old, so the timer restarts
     * and waits for the next fix or the timeout.
     */
    private void handleLastLocation() {
        Log.d(TAG, "---------> handleLocation: " + lastLocation);
        if (lastLocation != null) {
            long locationAge = System.currentTimeMillis() - lastLocation.getTime();

            Log.d(TAG, "----------> locationAge = " + locationAge);
            Log.d(TAG, "--------------> max_age = " + maxAgeMillis);
            if (locationAge <= maxAgeMillis ) {
                Log.d(TAG, "---------> return lastLocation");
                Executor executor = AppExecutors.create().getMainThread();
                executor.execute(() -> deliverLocation());
            } else {
                if (maxAgeMillis > 0) {
                    Log.d(TAG, "---------> return NULL, lastLocation is too old");
                    startTimer();
                }
            }
        } else {
            Log.d(TAG, "---------> return NULL, lastLocation is null");
            Executor executor = AppExecutors.create().getMainThread();
            executor.execute(() -> deliverError());
        }
    }

    /**
     * Unlike handleLastLocation, a fresh fix is posted without unsubscribing. A stale one restarts
     * the timer, so the check repeats each timeout until a fresh fix arrives or updates stop.
     */
    private void handleLastLocationWithTimer() {
        if (lastLocation != null) {
            long locationAge = System.currentTimeMillis() - lastLocation.getTime();

            Log.d(TAG, "----------> locationAge = " + locationAge);
            Log.d(TAG, "--------------> max_age = " + maxAgeMillis);
            if (locationAge <= maxAgeMillis) {
                Log.d(TAG, "---------> return lastLocation");
                Executor executor = AppExecutors.create().getMainThread();
                executor.execute(() -> deliverCachedLocation());
            } else {
                if (maxAgeMillis > 0) {
                    Log.d(TAG, "---------> return NULL, lastLocation is too old");
                    startTimer();
                }
            }
        } else {
            Log.d(TAG, "---------> return NULL, lastLocation is null");
            Executor executor = AppExecutors.create().getMainThread();
            executor.execute(() -> deliverTimerError());
        }
    }

    private void deliverLocation(){
        postValue(Pair.create(GpsStatus.ENABLED, lastLocation));
        locationManager.removeUpdates(locationListener);
    }

    private void deliverError(){
        postValue(Pair.create(GpsStatus.ERROR, null));
        locationManager.removeUpdates(locationListener);
    }

    private void deliverCachedLocation(){
        postValue(Pair.create(GpsStatus.ENABLED, lastLocation));
    }

    private void deliverTimerError(){
        postValue(Pair.create(GpsStatus.ERROR_AFTER_TIMER, null));
        locationManager.removeUpdates(locationListener);
    }

    /**
     * stopTimer runs first, so at most one timeout is pending per instance.
     */
    private void startTimer() {
        if (timerTimeoutMillis > -1) {
            Log.d(TAG, "------------> start location timer");
            stopTimer();
            timeoutTimer = new Timer();
            // The task runs on the Timer thread, and the delivery methods are handed to the
            // main-thread executor.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "---------> gps: setError from Timer");
                    handleLastLocationWithTimer();
                }
            }, timerTimeoutMillis);
        }
    }

    private void stopTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    protected void onActive() {
        super.onActive();

        // Posts ERROR only when both fine and coarse permission are missing; either one is enough
        // to continue.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "-------------> ACCESS_LOCATION permission error! < return");
            postValue(Pair.create(GpsStatus.ERROR, null));
            return;
        }

        Log.d(TAG, "--------> requestLocationUpdates()");
        // Zero minimum time and distance ask for every update the provider produces.
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        startTimer();
    }


    @Override
    protected void onInactive() {
        super.onInactive();
        // Stopping the timer here keeps a late timeout from posting after observers have left.
        locationManager.removeUpdates(locationListener);
        stopTimer();
        Log.d(TAG, "onInactive: ");
    }
}
