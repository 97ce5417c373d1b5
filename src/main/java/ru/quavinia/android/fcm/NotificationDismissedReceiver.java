/*
 * Handles the dismiss broadcast set up by FcmService.createDismissIntent by clearing the static
 * notification state kept in FcmService.
 */
package ru.quavinia.android.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationDismissedReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        FcmService.clearPendingState();
    }
}
