/*
 * Fetches a push token in the background and registers it with the app's server. onHandleIntent
 * gets the token, passes it to sendRegistrationToServer, records the outcome under
 * "sentTokenToServer" in default shared preferences, and then sends a local "registrationComplete"
 * broadcast.
 */
package ru.quavinia.android.gsm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.iid.InstanceID;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private static final String[] scopes = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * The request sends the token under "push_token" plus a fixed "android_app_id"; the response
     * is handled by DefaultRequestListener, not here.
     */
    private void sendRegistrationToServer(String token) {
        MyLoveRequestManager requestManager = MyLoveRequestManager.getInstance(getApplicationContext());
        Request request = new Request(450);
        request.put("push_token", token);
        request.put("android_app_id", "mylove");
        requestManager.execute(request, new DefaultRequestListener(this.getApplicationContext()));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Any exception from getting the token or queueing the request lands in the catch block,
        // which stores false instead of true.
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);

            Log.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);

            // Store a boolean that indicates whether the generated token has been
            // sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // The broadcast goes out on success and on failure alike, so receivers must read
        // "sentTokenToServer" to learn which happened.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

}
