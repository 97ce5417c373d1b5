/*
 * Stand-in for the Instance ID listener (play-services-iid, which no registry serves): started
 * with the com.google.android.gms.iid.InstanceID action when the app's token must be fetched again.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The token is no longer valid: the app asks for a new one. */
    public void onTokenRefresh() {
    }
}
