/*
 * Turns a raw push broadcast into a RemoteMessage built from the intent extras and logs whether it
 * has a notification part. It then hands the message to FcmService.handleBroadcastMessage and
 * aborts the broadcast.
 */
package ru.quavinia.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class FcmBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = FcmBroadcastReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "------------> onReceive() FcmBroadcastReceiver");

        RemoteMessage remoteMessage = new RemoteMessage(intent.getExtras());

        if (remoteMessage.getNotification() != null)
            Log.d(TAG, "-----------> remoteMessage: "+remoteMessage.getNotification().getTitle());
        else
            Log.e(TAG, "-----------> remoteMessage.getNotification() is null !");


        if (context != null)
            FcmService.handleBroadcastMessage(remoteMessage, context);

        // For an ordered broadcast this stops lower-priority receivers from also handling the same
        // push.
        abortBroadcast();
    }
}
