/*
 * Keeps a live-update connection and a network watcher tied to whichever screen is in the
 * foreground. onResume registers a connectivity receiver and, for an authorized user, calls
 * startComet to get the Realplexer and subscribe its channels. onPause undoes both: it unregisters
 * the receiver and schedules the comet to stop. onStart and onStop report the activity to Google
 * Analytics, and setContentView adds a version check and a fragment-manager handoff.
 */
package ru.quavinia.android.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

import ru.quavinia.android.Application;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.CheckVersionHelper;
import ru.quavinia.android.utils.network.ConnectionUtil;

public abstract class CometActivity extends BasicActivity {

    /**
     * Stays null until startComet runs, so an unauthorized user never gets a scheduled stop in
     * onPause.
     */
    private Realplexer comet;

    /**
     * Each connectivity broadcast re-runs ConnectionUtil.checkConnection with the receiving
     * context.
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectionUtil.checkConnection(context);
        }
    };

    /**
     * The receiver is registered on each resume and unregistered on each pause; a
     * RuntimeException here means it was never registered.
     */
    private void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }
        } catch (RuntimeException ex) {
            // the receiver was not registered
        }
    }

    /**
     * The comet field is refreshed on every call, but the three subscriptions happen only when
     * Realplexer is not already running; otherwise it only logs an error.
     */
    private void startComet() {
        Log.d("CometActivity", "--------------> startComet()");

        comet = Realplexer.getInstance(getApplicationContext(), getSupportFragmentManager());

        if (!Realplexer.isRunning()) {
            Log.d("CometActivity", "-------------> Comet started successful");
            // Only the "global" channel passes true as the second argument; the other two pass
            // false.
            comet.subscribe("global", true);
            comet.subscribe("notify_", false);
            comet.subscribe("chat_chat_command_", false);
        } else {
            Log.e("CometActivity", "-------------> Comet started failed ! Realplexer.isInit = true");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterConnectionReceiver();

        // Both checks are needed: comet is null when startComet never ran, and
        // Realplexer.isCreated guards scheduleStop.
        if (comet != null && Realplexer.isCreated()) {
            comet.scheduleStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterConnectionReceiver in onPause, so the receiver is registered only
        // while the activity is resumed.
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (Application.getInstance().isAuthorized()) {
            startComet();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The version check runs only for an authorized user, after the layout is set.
        if (Application.getInstance().isAuthorized()) CheckVersionHelper.checkVersion(this);
        // Hands the shared comet instance this screen's fragment manager on each layout change.
        Realplexer.getInstance(this, getSupportFragmentManager()).setFragmentManager(getSupportFragmentManager());
    }
}
