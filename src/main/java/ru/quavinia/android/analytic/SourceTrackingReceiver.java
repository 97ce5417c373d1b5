/*
 * Handles the install referrer broadcast. It parses the referrer extra as a URL query and stores
 * utm_source, or the pid inside the utm_content JSON, as the source. Any login and auth values go
 * to AppPreferences. Login and auth are then blanked in the referrer before the intent is handed
 * to CampaignTrackingReceiver.
 */
package ru.quavinia.android.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.utils.AppPreferences;

public class SourceTrackingReceiver extends BroadcastReceiver {
    public SourceTrackingReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referral = intent.getStringExtra("referrer");

        if (!TextUtils.isEmpty(referral)) {
            boolean needCorrectLogin = false;
            AppPreferences preferences = AppPreferences.getInstance();

            try {
                // Treats the whole extra as an encoded query, e.g.
                // utm_source=ads&utm_content=%7B%22pid%22%3A%22p1%22%7D gives utm_source ads and
                // utm_content {"pid":"p1"}.
                Uri uri = new Uri.Builder().encodedQuery(referral)
                        .build();

                String campaignSource = uri.getQueryParameter("utm_source");
                if (campaignSource != null) {
                    preferences.setSource(campaignSource);
                }

                String utmContent = uri.getQueryParameter("utm_content");
                if (utmContent != null) {
                    JSONObject jsonObject = new JSONObject(utmContent);
                    if (jsonObject.has("pid")) {
                        // Runs after utm_source, so a pid in utm_content overrides it; in the
                        // example above, the stored source ends up as p1.
                        preferences.setSource(jsonObject.getString("pid"));
                    }
                    if (jsonObject.has("login")) {
                        preferences.setLogin(jsonObject.getString("login"));
                        needCorrectLogin = true;
                    }
                    if (jsonObject.has("auth")) {
                        preferences.setAuth(jsonObject.getString("auth"));
                        needCorrectLogin = true;
                    }
                }
                if (needCorrectLogin ) {
                    Uri.Builder builder = new Uri.Builder();
                    // Rebuilds the query; getQueryParameter returns only the first value, so a
                    // repeated key keeps just that one value in the rewritten referrer.
                    for (String keyName : uri.getQueryParameterNames()) {
                        if (keyName.equals("utm_content")) {
                            JSONObject jsonObject = new JSONObject(uri.getQueryParameter(keyName));
                            if (jsonObject.has("login"))
                                jsonObject.put("login", "");
                            if (jsonObject.has("auth"))
                                jsonObject.put("auth", "");

                            builder.appendQueryParameter(keyName, jsonObject.toString());
                        } else {
                            builder.appendQueryParameter(keyName, uri.getQueryParameter(keyName));
                        }
                    }
                    uri = builder.build();
                    // Replaces the extra in the same intent object that is passed on below.
                    intent.putExtra("referrer", uri.getEncodedQuery());
                }
            }catch(JSONException | UnsupportedOperationException e) {
                Crashlytics.setString("REFERRER", "error");
                Crashlytics.logException(e);
            }

        }

        // Always forwarded, even with an empty referrer or after an error.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
