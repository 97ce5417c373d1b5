/*
 * Starts RegistrationIntentService whenever the instance ID token is refreshed, so a new push
 * token is fetched and sent to the server.
 */
package ru.quavinia.android.gsm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
