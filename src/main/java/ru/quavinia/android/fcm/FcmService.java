/*
 * Turns push messages into system notifications, whether they arrive through onMessageReceived or
 * through FcmBroadcastReceiver calling handleBroadcastMessage. Messages with action hosts only
 * update network hosts. The rest are parsed into NotificationData: delete cancels the notification
 * with that tag, and otherwise a notification is built on a silent update channel or a loud
 * default channel. An optional image is loaded on the network executor before posting. Message ids
 * saved in AppPreferences after each post stop repeats, and the static pendingBuilder, lastMessage
 * and lastTag hold the latest notification until a dismissal clears them.
 */
package ru.quavinia.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.ForwardingCollection;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.Injection;
import ru.quavinia.android.R;
import ru.quavinia.android.ui.AppWebActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.vo.HostsApi;

public class FcmService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Crashlytics.log(Log.INFO, "FcmService", "onMessageReceived");
        // A hosts message is consumed here and never produces a notification.
        if (handleHostsMessage(remoteMessage)) {
            return;
        }
        sendNotification(remoteMessage, this);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FcmService", "New token received");
        CookieUtil.hasCredentials(AppPreferences.getInstance());
    }

    /**
     * Finds or rebuilds the channel for this message type. An app cannot change a channel's
     * importance once it exists, so a channel with the wrong importance is deleted and recreated.
     * For example, an update push finding its channel at IMPORTANCE_HIGH deletes it and creates it
     * again at IMPORTANCE_LOW.
     */
    private static void createNotificationChannel2(Context context, NotificationManager notificationManager, NotificationData notifData) {
        // Channels exist only from Android 8.0; earlier versions rely on the builder's priority,
        // sound and vibration instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        boolean isUpdatePush = "update".equals(notifData.action);
        Log.d("FcmService", "createNotificationChannel() isUpdatePush = " + isUpdatePush);

        // This must choose the same id as buildNotification, or the notification would go to a
        // channel this method never set up.
        String channelId = isUpdatePush ? context.getString(R.string.default_update_channel_id) : context.getString(R.string.app_channel_id);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

        // если канал уже создан - просто проверяем все установки перед уничтожением
        if (channel != null) {
            // && binds tighter than ||, so this reads as (update and LOW) or (not update and
            // HIGH).
            if (isUpdatePush && channel.getImportance() == NotificationManager.IMPORTANCE_LOW ||
                    !isUpdatePush && channel.getImportance() == NotificationManager.IMPORTANCE_HIGH) {
                Log.d("FcmService", "Channel already exists with correct settings: " + channelId);
                return;
            }
            notificationManager.deleteNotificationChannel(channelId);
        }

        int importance = isUpdatePush ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel newChannel = new NotificationChannel(channelId, context.getString(R.string.all_sites), importance);
        newChannel.setShowBadge(true);
        newChannel.enableVibration(!isUpdatePush);
        // The pattern is alternating off and on durations in milliseconds: wait 0, vibrate 500,
        // pause 250, vibrate 500.
        if (!isUpdatePush) newChannel.setVibrationPattern(new long[]{0, 500, 250, 500});
        newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (isUpdatePush) {
            // Update channels stay silent. Others get the default notification sound, and are left
            // without sound when the device reports none.
            newChannel.setSound(null, null);
        } else {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (soundUri != null) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                newChannel.setSound(soundUri, audioAttributes);
            }
        }

        notificationManager.createNotificationChannel(newChannel);
        Log.d("FcmService", "Channel created: " + channelId + ", importance: " + importance + ", sound: " + !isUpdatePush);
    }

    /**
     * Centre-crops to the shorter side. For example, 200x100 gives size 100, x 50 and y 0, keeping
     * the middle 100x100.
     */
    private static Bitmap cropToSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        return Bitmap.createBitmap(bitmap, x, y, size, size);
    }

    /**
     * Strings start empty and the badge at 1, but parseNotificationData may replace the strings
     * with null when a key is absent.
     */
    private static class NotificationData {
        String title = "";
        String body = "";
        String tag = "";
        String imageUrl = "";
        String action = "";
        int badge = 1;
    }

    private static NotificationData parseNotificationData(RemoteMessage remoteMessage) {
        NotificationData data = new NotificationData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // A notification part takes priority, and data keys are read only when it is missing. That
        // makes action non-empty only for data-only messages.
        if (notification != null) {
            data.title = notification.getTitle();
            data.body = notification.getBody();
            data.tag = notification.getTag();
            data.imageUrl = notification.getImageUrl() != null ? notification.getImageUrl().toString() : "";
            data.badge = notification.getNotificationCount() != null ? notification.getNotificationCount() : 1;
        } else {
            Map<String, String> messageData = remoteMessage.getData();
            data.title = messageData.get("title");
            data.body = messageData.get("body");
            data.tag = messageData.get("tag");
            data.imageUrl = messageData.get("image");
            data.action = messageData.get("action");

            String badgeStr = messageData.get("badge");
            if (!TextUtils.isEmpty(badgeStr)) data.badge = Integer.parseInt(badgeStr);

            // notification_count is read after badge and overrides it; badge 3 with
            // notification_count 5 gives 5. A non-numeric value makes Integer.parseInt throw out
            // of this method.
            badgeStr = messageData.get("notification_count");
            if (!TextUtils.isEmpty(badgeStr)) data.badge = Integer.parseInt(badgeStr);
        }

        // Zero or negative counts are raised to 1, so a posted notification always shows at least
        // one.
        if (data.badge < 1) data.badge = 1;
        return data;
    }

    /**
     * Returns true only when a hosts action with non-empty JSON was parsed and applied. If parsing
     * or applying throws, the error is logged and the message falls through to normal notification
     * handling.
     */
    private static boolean handleHostsMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data == null) return false;

        if ("hosts".equals(data.get("action"))) {
            String hostsJson = data.get("hosts");
            if (!TextUtils.isEmpty(hostsJson)) {
                try {
                    HostsApi hostsApi = new Gson().fromJson(hostsJson, HostsApi.class);
                    Injection.createNetworkRepository().applyHosts(hostsApi);
                    return true;
                } catch (Exception e) {
                    Log.e("FcmService", "Error parsing hosts JSON", e);
                }
            }
        }
        return false;
    }

    /**
     * Linear, case-insensitive scan of the stored ids. A null messageId never matches, since
     * equalsIgnoreCase(null) is false.
     */
    private static boolean isAlreadySent(String messageId) {
        ForwardingCollection<String> sent = AppPreferences.getInstance().getSentMessageIds();
        if (sent != null) {
            for (String currentId : sent) {
                if (currentId.equalsIgnoreCase(messageId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static NotificationCompat.Builder buildNotification(Context context, NotificationData data, PendingIntent pendingIntent) {
        boolean isUpdatePush = "update".equals(data.action);
        String channelId = isUpdatePush ? context.getString(R.string.default_update_channel_id) : context.getString(R.string.app_channel_id);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Log.d("FcmService", "Creating notification with channel: " + channelId + ", isUpdate: " + isUpdatePush);

        // The delete intent carries notification id 1, the same fixed id that postNotification and
        // cancelNotification use.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.logo)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setColorized(true)
                .setContentTitle(data.title)
                .setContentText(data.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(createDismissIntent(context, 1));

        // These builder settings govern sound and urgency below Android 8.0; on newer versions the
        // channel from createNotificationChannel2 decides.
        if (isUpdatePush) {
            builder.setSound(null).setPriority(NotificationCompat.PRIORITY_LOW);
        } else {
            builder.setSound(defaultSoundUri).setPriority(NotificationCompat.PRIORITY_HIGH).setVibrate(new long[]{0, 500, 250, 500});
        }

        // Notifications sharing a tag are grouped together.
        if (!TextUtils.isEmpty(data.tag)) builder.setGroup(data.tag);
        return builder;
    }

    private static void loadImageAsync(Context context, NotificationCompat.Builder builder, NotificationData data, Map<String, String> messageData, RemoteMessage remoteMessage) {
        final String normalizedUrl = normalizeImageUrl(data.imageUrl);

        // Picasso's blocking get() may not run on the main thread, so the download and the final
        // post move to the network executor.
        AppExecutors.create().getNetworkIO().execute(() ->
                loadImageAndNotify(normalizedUrl, builder, context, data, messageData, remoteMessage)
        );
    }

    private static void loadImageAndNotify(String imageUrl, NotificationCompat.Builder builder, Context context, NotificationData data, Map<String, String> messageData, RemoteMessage remoteMessage) {
        try {
            Bitmap bitmap = Picasso.get().load(Uri.parse(imageUrl)).get();
            if (bitmap != null) {
                Bitmap croppedBitmap = cropToSquare(bitmap);
                builder.setLargeIcon(croppedBitmap);
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(croppedBitmap).bigLargeIcon(null));
            }
        } catch (Exception e) {
            Log.e("FcmService", "Error loading notification image", e);
        } finally {
            // Running in finally means a failed download still posts the notification, only
            // without the picture.
            finishNotification(context, builder, data, messageData, remoteMessage, true);
        }
    }

    private static String normalizeImageUrl(String imageUrl) {
        String normalizedUrl = imageUrl;

        if (normalizedUrl.contains("http://")) {
            normalizedUrl = normalizedUrl.replace("http://", "https://");
        }

        try {
            URI uri = new URI(normalizedUrl);

            if (!uri.isAbsolute()) {
                normalizedUrl = "https://dating.example" + normalizedUrl;
            }
        } catch (URISyntaxException e) {
            Log.e("FcmService", "Invalid image URL", e);
        }

        return normalizedUrl;
    }

    /**
     * Shared entry point for both delivery paths. A delete action cancels instead of posting, and
     * posting happens either now or after the image loads.
     */
    public static void sendNotification(RemoteMessage remoteMessage, Context context) {
        Log.d("FcmService", "sendNotification");

        String messageId = remoteMessage.getMessageId();
        Map<String, String> messageData = remoteMessage.getData();

        Intent contentIntent = createContentIntent(context, messageId, messageData);
        // The request code is the hash of the message id, with null turned into the text null, so
        // distinct messages get distinct PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras
        // for a repeated id, and FLAG_IMMUTABLE is required for PendingIntents from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, String.valueOf(messageId).hashCode(), contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationData notifData = parseNotificationData(remoteMessage);
        Log.d("FcmService", "------------> notifData.action = " + notifData.action);

        // Удаляем уведомление, если пришло сообщение с операцией delete
        if ("delete".equals(notifData.action)) {
            cancelNotification(context, notifData.tag);
            return;
        }

        NotificationCompat.Builder builder = buildNotification(context, notifData, pendingIntent);
        // The launcher badge and the notification number both take the parsed count before the
        // duplicate check, so even a duplicate updates the badge.
        ShortcutBadger.applyCount(context, notifData.badge);
        builder.setNumber(notifData.badge);

        if (!TextUtils.isEmpty(notifData.imageUrl)) {
            loadImageAsync(context, builder, notifData, messageData, remoteMessage);
        } else {
            finishNotification(context, builder, notifData, messageData, remoteMessage, true);
        }
    }

    private static void finishNotification(Context context, NotificationCompat.Builder builder, NotificationData notifData, Map<String, String> messageData, RemoteMessage remoteMessage, boolean checkDuplicates) {
        final String messageId = remoteMessage.getMessageId();

        boolean alreadySent = checkDuplicates && isAlreadySent(messageId);
        Log.d("FcmService", "Build notification, messageId: " + messageId + ", alreadySent: " + alreadySent);

        // The shared static state is written even for a duplicate, so it always reflects the
        // latest message handled.
        pendingBuilder = builder;
        lastMessage = remoteMessage;
        FcmService.lastTag = notifData.tag;

        if (!alreadySent) {
            postNotification(context, builder.build(), notifData.tag, messageData, messageId, notifData);
        }
    }

    private static void postNotification(Context context, android.app.Notification notification, String tag, Map<String, String> messageData, String messageId, NotificationData notifData) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        try {
            // The channel is checked right before each post so its importance suits this message
            // type.
            createNotificationChannel2(context, notificationManager, notifData);
            // Every notification uses id 1, so the tag alone tells them apart. A new message with
            // the same tag replaces the earlier one.
            notificationManager.notify(tag, 1, notification);
            // The id is stored only after notify succeeds. After a failure it is not stored, so a
            // redelivered copy is tried again.
            AppPreferences.getInstance().addSentMessageId(messageId);
        } catch (Exception e) {
            reportError(e, messageData);
        }
    }

    /**
     * Attaches the device name and the message data to the Crashlytics report.
     */
    private static void reportError(Exception e, Map<String, String> messageData) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("device", Build.DEVICE);
        crashlytics.setCustomKey("data", String.valueOf(messageData));
        crashlytics.recordException(e);
    }

    /**
     * Latest built notification, its message and its tag, written by finishNotification from
     * whichever thread posts. NotificationDismissedReceiver clears them through clearPendingState.
     */
    public static NotificationCompat.Builder pendingBuilder;
    public static RemoteMessage lastMessage;
    public static String lastTag;

    public static void cancelNotification(Context context, String tag) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Uses fixed id 1 with the tag, matching how postNotification posts, so only the
            // notification with that tag is removed.
            notificationManager.cancel(tag, 1);
            Log.d("FcmService", "Notification cancelled, tag: " + tag);
        }
}

    public static void clearPendingState() {
        pendingBuilder = null;
        lastMessage = null;
        lastTag = null;
    }

    /**
     * Broadcasts to NotificationDismissedReceiver when the user swipes the notification away; the
     * notification id doubles as the request code.
     */
    private static PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent dismissIntent = new Intent(context, ru.quavinia.android.fcm.NotificationDismissedReceiver.class);
        dismissIntent.putExtra("com.my.app.notificationId", notificationId);
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, dismissIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same hosts-first, then-notify flow as onMessageReceived, for messages delivered through
     * FcmBroadcastReceiver.
     */
    public static void handleBroadcastMessage(RemoteMessage remoteMessage, Context context) {
        Log.d("FcmService", "onBroadcastMessageReceived");
        FirebaseCrashlytics.getInstance().log("FcmService: onMessageReceived");

        if (handleHostsMessage(remoteMessage)) {
            return;
        }

        sendNotification(remoteMessage, context);
    }


    /**
     * Every data entry becomes a string extra, and a uri entry also becomes the intent data.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing AppWebActivity and closes the activities above
     * it.
     */
    private static Intent createContentIntent(Context context, String messageId, Map<String, String> messageData) {
        Intent intent = new Intent(context, AppWebActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("message_id", messageId);

        if (messageData != null && !messageData.isEmpty()) {
            for (Map.Entry<String, String> entry : messageData.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            if (messageData.containsKey("uri")) {
                intent.setData(Uri.parse(messageData.get("uri")));
            }
        }
        return intent;
    }
}
