/*
 * Starts MyGcmListenerService with a RECEIVE intent built from key and value pairs and reads the
 * notification it posts with id 1. push returns the intent saved in that notification's content
 * PendingIntent, and opens checks the intent's target class and, when asked, its tab extra. The
 * first test goes through the page values and the screen each one opens, including the fallbacks.
 * The second logs a user in, runs RegistrationIntentService's handler and compares the token
 * against the push_token stored for that user on the server.
 */
package ru.quavinia.android.gsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import ru.quavinia.android.Screens;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.wallet.CashActivity;

/**
 * The oldest version's push: a GCM message turned into a notification that opens the built screen
 * of its page, and the device's token registered with the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /** The notification that a push with these data (key, value ...) posts. */
    private static Notification notification(String... data) {
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        // Arguments go in pairs, key then value, and each pair becomes a plain string extra next
        // to from.
        for (int i = 0; i < data.length; i += 2) received.putExtra(data[i], data[i + 1]);
        // startCommand(0, 1) hands the intent to the service with start id 1. The notification is
        // read only by id 1, so each call sees what the latest push posted.
        Robolectric.buildService(MyGcmListenerService.class, received).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /** The intent that the notification of such a push opens. */
    private static Intent push(String... data) {
        return shadowOf(notification(data).contentIntent).getSavedIntent();
    }

    private static void opens(Intent intent, Class<?> screen, int tab) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A tab of -1 skips the tab check for screens without tabs. A missing tab extra reads as
        // -1 and so fails any real tab.
        if (tab >= 0) assertEquals(tab, intent.getIntExtra("tab", -1));
    }

    @Test
    public void eachPushKindOpensItsBuiltScreen() {
        // The message value becomes the notification's text, and the page value picks the screen
        // it opens.
        Notification message = notification("page", "message", "message", "Анна: привет");
        assertEquals("Анна: привет", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        opens(shadowOf(message.contentIntent).getSavedIntent(), NavigationActivity.class, NavigationActivity.TAB_MESSAGES);
        opens(push("page", "guests"), NavigationActivity.class, NavigationActivity.TAB_GUESTS);
        opens(push("page", "search"), NavigationActivity.class, NavigationActivity.TAB_HOME);
        opens(push("page", "cash"), CashActivity.class, -1);
        Intent sympathy = push("page", "sympathy", "login", "maria");
        opens(sympathy, ProfileAlienActivity.class, -1);
        // The sympathy's login is passed on to the profile screen as the login extra.
        assertEquals("maria", sympathy.getStringExtra("login"));
        // a sympathy without its sender: the search
        opens(push("page", "sympathy"), NavigationActivity.class, NavigationActivity.TAB_HOME);
        // no page, or one it doesn't know: the start
        opens(push(), IndexActivity.class, -1);
        // With no page, or with a page it does not know, the push opens IndexActivity with no tab.
        opens(push("page", "unknown"), IndexActivity.class, -1);
    }

    @Test
    public void theRegistrationSendsTheDeviceTokenToTheServer() throws IOException {
        Screens.user("gcmanna", "secret", "Anna");
        Screens.login("gcmanna", "secret");
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // The handler is called directly on the created service, and pending work is then let
        // finish before the server is read.
        service.onHandleIntent(new Intent(service, RegistrationIntentService.class));
        Screens.settle();
        // The token is fetched again from InstanceID and must equal the push_token stored in
        // gcmanna's settings on the server.
        String token = InstanceID.getInstance(service).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertEquals(token, Screens.server().settingsOf("gcmanna").get("push_token").getAsString());
    }
}
