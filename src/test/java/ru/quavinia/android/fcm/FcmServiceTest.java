/*
 * Feeds data messages straight into onMessageReceived of a newly created FcmService and reads the
 * results from the shadowed NotificationManager and the app's preferences. message turns
 * alternating keys and values into a RemoteMessage with an id. receive builds a new service for
 * every message, so anything that must last between two calls, such as the duplicate check, lives
 * outside the service instance. The tests cover the notification's texts and content intent, one
 * notification per message id, the hosts action, the delete intent, and delivery through an
 * ordered broadcast.
 */
package ru.quavinia.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.ui.AppWebActivity;
import ru.quavinia.android.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    /** The host list is a process-wide singleton: each test starts from its own app's settings. */
    @Before
    public void forgetHostList() throws Exception {
        // The private static instance is cleared by reflection. set(null, null) writes null to a
        // static field, so the next getInstance call builds a new one.
        java.lang.reflect.Field instance = NetworkRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static RemoteMessage message(String messageId, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments go in pairs, key then value. An odd count would throw
        // ArrayIndexOutOfBoundsException when reading the last key's value.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage.Builder("to").setData(data).setMessageId(messageId).build();
    }

    private static void receive(RemoteMessage remoteMessage) {
        // create() runs the service's onCreate before the message is handed over directly, without
        // a broadcast.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(remoteMessage);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void dataMessageBecomesNotificationOpeningTheShellWithItsLink() {
        receive(message("m1", "title", "Anna", "body", "New message", "tag", "chat5",
                "uri", "https://site.example/chat/5"));

        // The notification is posted under the message's tag with id 1, so the tag chat5 finds it.
        Notification notification = shadowOf(notificationManager()).getNotification("chat5", 1);
        assertEquals("Anna", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent opens AppWebActivity with the message's uri as its data and the
        // message id as an extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppWebActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://site.example/chat/5", opens.getDataString());
        assertEquals("m1", opens.getStringExtra("message_id"));
    }

    @Test
    public void repeatedMessageIdIsShownOnce() {
        receive(message("m2", "title", "Anna", "tag", "a"));
        // The two messages share the id m2 but have different tags, a and b. Shown, they would be
        // two notifications, so a count of 1 means the second one was dropped.
        receive(message("m2", "title", "Anna", "tag", "b"));

        assertEquals(1, shadowOf(notificationManager()).size());
    }

    @Test
    public void hostsMessageUpdatesTheHostListWithoutNotification() {
        // The hosts value is JSON text holding a hosts array. Such a message only updates the host
        // list and posts no notification.
        receive(message("m3", "action", "hosts", "hosts", "{\"hosts\":[\"api2.site.example\"]}"));

        assertTrue(AppPreferences.getInstance().getHostsApi().getHosts().contains("api2.site.example"));
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void hostsMessageWithoutItsListIsNotTakenAsHosts() {
        // Without a hosts entry, the action falls through to an ordinary notification. The host
        // list stays null, which holds only because forgetHostList reset the singleton.
        receive(message("m4", "action", "hosts", "title", "Hosts"));

        assertNull(AppPreferences.getInstance().getHostsApi());
        assertEquals(1, shadowOf(notificationManager()).size());
    }

    @Test
    public void dismissingTheNotificationReachesItsReceiver() throws Exception {
        receive(message("m5", "title", "Anna", "tag", "t5"));
        Notification notification = shadowOf(notificationManager()).getNotification("t5", 1);
        // lastMessage is static, and showing the notification leaves it set.
        assertNotNull(FcmService.lastMessage);

        // Sending the delete intent broadcasts to its receiver. The looper is idled so that the
        // receiver runs and clears lastMessage before the check.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(FcmService.lastMessage);
    }

    @Test
    public void broadcastMessageReachesTheReceiverAndIsShown() {
        // The message id and the data travel as intent extras, so this path goes through the app's
        // receiver rather than a direct call.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("google.message_id", "m6")
                .putExtra("title", "Boris")
                .putExtra("tag", "t6");

        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notificationManager()).getNotification("t6", 1);
        assertEquals("Boris", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
