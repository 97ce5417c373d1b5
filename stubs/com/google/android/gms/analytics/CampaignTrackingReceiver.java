/*
 * Stand-in for Google Analytics v4's install-referrer receiver (see GoogleAnalytics): it takes the
 * "referrer" extra as the campaign and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTrackingReceiver", "campaign: " + intent.getStringExtra("referrer"));
    }
}
