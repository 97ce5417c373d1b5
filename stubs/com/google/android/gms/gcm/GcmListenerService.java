/*
 * Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm, which no registry
 * serves). A push comes to the app as an intent (com.google.android.c2dm.intent.RECEIVE) whose
 * extras are the message's data and "from" its sender; the service hands each one to
 * onMessageReceived. Push delivery itself is the device's: nothing here fetches messages.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
            String from = data.getString("from");
            data.remove("from");
            // Here this runs on the main thread; the real service calls onMessageReceived on a
            // background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** One push: its sender and its data. */
    public void onMessageReceived(String from, Bundle data) {
    }
}
