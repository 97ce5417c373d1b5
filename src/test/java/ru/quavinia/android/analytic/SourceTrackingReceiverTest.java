/*
 * Sends the install-referrer broadcast to the app's own package and checks that the receiver
 * stores the source and the login in the app_preferences shared preferences. The referrer is a
 * query string whose utm_content holds URL-encoded JSON. Its pid becomes the stored source and its
 * login is stored as login.
 */
package ru.quavinia.android.analytic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SourceTrackingReceiverTest {

    @Test
    public void installReferrerStoresSourceAndLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // utm_source is google, yet the stored source is partner7, which comes from pid inside
        // utm_content.
        String referrer = "utm_source=google&utm_content="
                + Uri.encode("{\"pid\":\"partner7\",\"login\":\"anna\"}");

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // The broadcast is delivered on the main looper, so the looper is idled before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        assertEquals("partner7", prefs.getString("source", null));
        assertEquals("anna", prefs.getString("login", null));
    }
}
