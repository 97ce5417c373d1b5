/*
 * Turns each incoming push message into one system notification. onMessageReceived converts the
 * payload Bundle into a map, showNotification shows the "message" text, and buildIntent picks the
 * screen that opens on tap from the "page" and "login" values. Every notification uses id 1 and
 * PendingIntent request code 0, so a newer push replaces the one already shown along with its tap
 * target.
 */
package ru.quavinia.android.gsm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.dating.mylove.R;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.wallet.CashActivity;

public class MyGcmListenerService extends GcmListenerService {

    /**
     * Only non-null String and Long values are kept; other types such as int, boolean or nested
     * Bundles are dropped, and a null bundle gives an empty map. Example: {"message":"Hi",
     * "page":"cash", "n":5 as int} becomes {"message":"Hi", "page":"cash"}.
     */
    public Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> resultMap = new HashMap<>();

        if (bundle != null)
            for (String key : bundle.keySet()) {
                if (bundle.get(key) != null) {
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        resultMap.put(key, bundle.getString(key));
                    }
                    else if (value instanceof Long) {
                        resultMap.put(key, bundle.getLong(key));
                    }
                }
            }
        return resultMap;
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The sender id in from is not used; only the payload decides the notification.
        Map<String, Object> result = bundleToMap(data);

        showNotification(result);
    }

    public void showNotification(Map<String, Object> data) {
        // Request code 0 with FLAG_UPDATE_CURRENT (immutable, as the platform requires) means every push reuses one PendingIntent and
        // replaces its extras with the latest message's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, buildIntent(data), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Without a "message" key the body is empty; a Long stored under that key would throw
        // ClassCastException on the cast below.
        String message = "";
        if (data.get("message") != null) {
            message = (String) data.get("message");
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        // The accent color is applied only on API 21 and later; both branches set the same small
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(getResources().getColor(R.color.ic_push_bkgcolor));
            mBuilder.setSmallIcon(R.drawable.ic_push);
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_push);
        }


        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();

        // These flags are added after build, so default sound and vibration apply on top of the
        // sound set on the builder.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The fixed id 1 makes each push replace the previous notification rather than stack
        // beside it.
        mNotifyMgr.notify(1, notification);
    }

    /**
     * Every branch assigns an intent, so the result is never null. A missing or empty "page" and
     * any unknown value open IndexActivity; "message", "guests" and "search" open
     * NavigationActivity on the messages, guests or home tab; "cash" opens CashActivity.
     */
    public Intent buildIntent(Map<String, Object> data) {

        Intent intent = null;
        String nextPage = null;
        if (data.get("page") != null) {
            nextPage = (String) data.get("page");
        }

        String login = null;
        if (data.get("login") != null) {
            login = (String) data.get("login");
        }

        if (TextUtils.isEmpty(nextPage)) {
            intent = IndexActivity.createIntent(this);
        } else {
            switch (nextPage) {
                case "message":
                    intent = NavigationActivity.createIntent(this, NavigationActivity.TAB_MESSAGES);
                    break;
                case "guests":
                    intent = NavigationActivity.createIntent(this, NavigationActivity.TAB_GUESTS);
                    break;
                case "cash":
                    intent = new Intent(this, CashActivity.class);
                    break;
                case "search":
                    intent = NavigationActivity.createIntent(this, NavigationActivity.TAB_HOME);
                    break;
                // Example: page "sympathy" with login "anna" opens that user's profile, while the
                // same page with no login falls back to the home tab.
                case "sympathy": {
                    if (!TextUtils.isEmpty(login)) {
                        intent = ProfileAlienActivity.createIntent(this, login, null);
                    } else {
                        intent = NavigationActivity.createIntent(this, NavigationActivity.TAB_HOME);
                    }
                    break;
                }
                default:
                    intent = IndexActivity.createIntent(this);
                    break;
            }
        }

        return intent;
    }


}
