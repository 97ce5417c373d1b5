/*
 * Keeps one long-polling connection to a comet multiplexer server and turns the commands it pushes
 * into repository updates, broadcasts, notifications and popups. getInstance creates a single
 * shared object and calls start, which runs init while not running. init sends a batch of startup
 * requests; once the counters result arrives it fetches the comet connection info, sets running
 * and calls restart. restart cancels the current RealplexerRequest, and executeRequest applies
 * queued subscriptions to subscriptionCounts before launching a new task whose loop polls
 * buildUrl's address and routes each item through processCometData and processCometCommand. The
 * static running flag, subscriptionCounts, channelIds and lastId are shared between callers and
 * the polling thread.
 */
package ru.quavinia.android.comet;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.api.AppDns;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.DateDeserializer;
import ru.quavinia.android.api.UriDeserializer;
import ru.quavinia.android.api.interactor.HeadersInterceptor;
import ru.quavinia.android.api.vo.InfoComet;
import ru.quavinia.android.comet.vo.BonusActive;
import ru.quavinia.android.comet.vo.CometContact;
import ru.quavinia.android.comet.vo.CometMessage;
import ru.quavinia.android.comet.vo.MessageDelete;
import ru.quavinia.android.comet.vo.MessageEdit;
import ru.quavinia.android.comet.vo.MessagesReaded;
import ru.quavinia.android.comet.vo.PhotoGallery;
import ru.quavinia.android.model.configuration.Counters;
import ru.quavinia.android.model.configuration.ResultCounters;
import ru.quavinia.android.object.Entity;
import ru.quavinia.android.object.UserCounters;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.repository.CometRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.GalleryRepository;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.popup_suggest.PopupSuggestResolver;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;
import ru.quavinia.android.vo.ContactUpdate;
import ru.quavinia.android.vo.Counter;
import ru.quavinia.android.vo.FilterSet;
import ru.quavinia.android.vo.LastMessage;
import ru.quavinia.android.vo.Message;
import ru.quavinia.android.vo.PopupSuggest;
import ru.quavinia.android.vo.UserInfo;

/**
 * Process-wide singleton: both constructors are private and instances come only from the
 * synchronized getInstance overloads.
 */
public class Realplexer {

    /**
     * Assigned only inside the synchronized getInstance methods, and never set back to null in
     * this class.
     */
    private static Realplexer instance;

    private static final String TAG = Realplexer.class.toString();

    /**
     * Created only by the constructor that receives a FragmentManager; with the other constructor
     * it stays null and the popup methods below do nothing.
     */
    PopupSuggestResolver popupResolver;
    FragmentManager fragmentManager;

    private Context context;
    /**
     * All three stay null until the comet info response in init fills them, and buildUrl appends
     * them unchecked, so polling must not begin before that.
     */
    String cometPath = null, cometHost = null, cometQueryName = null;
    /**
     * The task currently polling, or null after stopRequest; restart replaces it with a fresh
     * task.
     */
    private RealplexerRequest request;
    private Gson gson;

    private final CometRepository cometRepository;
    private final CounterRepository counterRepository;
    private final UserInfoRepository userInfoRepository;
    private final UtilRepository utilRepository;
    private final GalleryRepository galleryRepository;
    private final MessagesRepository messagesRepository;

    private CompositeDisposable disposables;

    /**
     * Static gate for executeRequest and subscribe: set true only after comet info is loaded, and
     * set false by scheduleStop's task and forceStop.
     */
    private static boolean running = false;

    /**
     * Null until init receives comet info; subscribeToComet and unsubscribe drop their call while
     * it is null.
     */
    InfoComet cometInfo;
    /**
     * Prepended to every channel id to build the full channel key used in subscriptionCounts and
     * in the URL.
     */
    String channelPrefix = null;

    // Comet state
    String lastId;
    private boolean busy;

    // Subscription to topics count: 0 => no subscription
    private Map<String, Integer> subscriptionCounts = new ConcurrentHashMap<>();
    // Last of subscribed topic ids
    private Map<String, String> channelIds = new ConcurrentHashMap<>();

    /**
     * Static, so it outlives instances; null until the filter result arrives in init, and replaced
     * by an empty list when that result carries none.
     */
    private static List<Entity> filters = null;

    /**
     * Channels passed to subscribe while not running; executeRequest replays them once polling
     * starts and then clears the list.
     */
    private List<SubscribeInfo> pendingSubscribes = Collections
            .synchronizedList(new ArrayList<>());
    /**
     * Replayed after pendingSubscribes in executeRequest, so a channel queued for both ends with
     * its count lowered again.
     */
    private List<SubscribeInfo> pendingUnsubscribes = Collections
            .synchronizedList(new ArrayList<>());

    /**
     * Reports whether getInstance has ever created the singleton, without creating it.
     */
    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * Sets the task's own cancelled flag, which ends the poll loop after the current pass, and
     * also calls AsyncTask.cancel(true), which asks the executor to interrupt the worker thread;
     * any exception is recorded and the reference is still kept in that case.
     */
    private void stopRequest() {
        if (request != null) {
            try {
                request.cancel();
                request.cancel(true);
                request = null;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Every filter must match: the object needs each key with an equal string value. With filters
     * [sex=f, city=10], {"sex":"f","city":"10"} passes and {"sex":"f"} fails. Null filters reject
     * everything; an empty list accepts everything because the loop never runs.
     */
    private static boolean matchesFilters(JSONObject jsonObject) throws JSONException {
        if (filters == null)
            return false;

        for (Entity filter : filters)
            if (jsonObject.has(filter.getKey()) && jsonObject.getString(filter.getKey()).equals(filter.getValue()))
                continue;
            else
                return false;
        return true;
    }

    /**
     * A queued subscription: isFullId true means only channelPrefix is prepended, false means the
     * comet uid is also appended.
     */
    private static class SubscribeInfo {
        private SubscribeInfo(String channel, boolean isFullId) {
            this.channel = channel;
            this.isFullId = isFullId;
        }

        private String channel;
        private boolean isFullId;
    }

    /**
     * Builds a Gson that can parse Uri and Date fields, takes the repositories from Injection, and
     * starts watching connectivity broadcasts; no popup resolver is made here.
     */
    private Realplexer(Context context) {
        this.context = context;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gson = gsonBuilder.create();
        cometRepository = Injection.provideCometRepository();
        counterRepository = Injection.provideCounterRepository();
        userInfoRepository = Injection.provideUserInfoRepository();
        utilRepository = Injection.provideUtilRepository(context);
        galleryRepository = Injection.provideGalleryRepository();
        messagesRepository = Injection.provideMessagesRepository();
        Injection.init();
        this.disposables = new CompositeDisposable();
        subscribeToConnectivity();
    }

    /**
     * Carries the contact login and the integer "status" from data; a missing status throws
     * JSONException, which processCometCommand catches, so no broadcast is sent.
     */
    private Intent buildTypingIntent(String contact, String action, JSONObject data)
            throws JSONException {
        Intent intent = new Intent(action);
        intent.putExtra("userLogin", contact);
        intent.putExtra("typing_state", data.getInt("status"));
        return intent;
    }

    /**
     * Bound to the main looper, so stopTask always runs on the main thread regardless of which
     * thread calls scheduleStop.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only the runnable from the latest scheduleStop is kept here, and that is the one start
     * removes from mainHandler.
     */
    private Runnable stopTask = null;


    /**
     * Same setup as the other constructor, plus a PopupSuggestResolver built on the given
     * FragmentManager so suggest commands can show dialogs.
     */
    private Realplexer(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        popupResolver = new PopupSuggestResolver(this.context, this.fragmentManager);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Uri.class, new UriDeserializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gson = gsonBuilder.create();
        cometRepository = Injection.provideCometRepository();
        counterRepository = Injection.provideCounterRepository();
        userInfoRepository = Injection.provideUserInfoRepository();
        utilRepository = Injection.provideUtilRepository(context);
        galleryRepository = Injection.provideGalleryRepository();
        messagesRepository = Injection.provideMessagesRepository();
        Injection.init();
        this.disposables = new CompositeDisposable();
        subscribeToConnectivity();
    }

    /**
     * Does nothing but log while not running. Global channels from cometInfo are subscribed again
     * on every call, so their counts rise with each restart; only the key set reaches the URL.
     * Queued subscribes are applied before queued unsubscribes.
     */
    private void executeRequest() {
        if (running) {
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": executing...");
            // The task is created before the subscriptions are applied, but its URL is only built
            // inside doInBackground, so the new channels are already included.
            request = new RealplexerRequest();

            if (cometInfo != null) {
                for (String rplGlobalChannel : cometInfo.getRplGlobalChannels()) {
                    subscribeToComet(rplGlobalChannel, true);
                }
            }


            for (SubscribeInfo subscribeInfo : pendingSubscribes)
                subscribeToComet(subscribeInfo.channel, subscribeInfo.isFullId);
            pendingSubscribes.clear();

            for (SubscribeInfo subscribeInfo : pendingUnsubscribes)
                unsubscribe(subscribeInfo.channel, subscribeInfo.isFullId);
            pendingUnsubscribes.clear();


            // If the thread pool rejects the task, the calling thread waits one second and calls
            // restart, which builds and submits a fresh task; this repeats while the pool keeps
            // rejecting.
            try {
                FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ":  execute new task");
                // Run on the thread pool
                request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                FirebaseCrashlytics.getInstance().log("Blocked main thread");
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                restart();
            }
        } else {
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ":  fail");
        }
    }

    /**
     * Outcome of one command: only UPDATE_COUNTERS causes work in handleResult, and NONE is
     * dropped.
     */
    private enum ProcessResult {
        NONE,
        UPDATE_COUNTERS
    }

    /**
     * One long-poll session: doInBackground loops until cancel() is called, and the main-thread
     * callbacks use handler. new Handler() binds to the Looper of the thread that builds the task,
     * so executeRequest must run on a looper thread; postUpdateTask then runs there.
     */
    public class RealplexerRequest extends AsyncTask<String, String, String> {

        private final Handler handler = new Handler();
        /**
         * Separate from AsyncTask's own isCancelled state: the poll loop checks this flag, while
         * processNewData checks isCancelled.
         */
        private boolean cancelled = false;
        /**
         * Built on the first loop pass and reused for every later poll of this task; each new task
         * builds its own.
         */
        private OkHttpClient client;

        RealplexerRequest() {
        }

        /**
         * The whole command object, not just a data field, is mapped to PhotoGallery before
         * saving.
         */
        private void savePhotos(JSONObject jsonObject, boolean som)
                throws JSONException {
            PhotoGallery photoGallery = gson.fromJson(jsonObject.toString(), PhotoGallery.class);
            galleryRepository.savePhoto(photoGallery.toPhotoGallery());
        }

        /**
         * A single shared Runnable, so removeCallbacks in handleResult can find and replace an
         * already pending refresh.
         */
        private final Runnable postUpdateTask = () -> processCountersUpdate();

        /**
         * Runs one command from a channel and returns UPDATE_COUNTERS only for the notification
         * group on a notify channel. A JSON error is logged and the current result returned;
         * because the result is set before "data" is read, a notify command with bad data still
         * asks for a counter refresh.
         */
        private ProcessResult processCometCommand(JSONObject jsonData, String channel) {
            ProcessResult result = ProcessResult.NONE;
            AppPreferences preference = AppPreferences.getInstance();

            try {
                // A missing "command" key throws here, so the object is ignored and NONE is
                // returned.
                final String command = jsonData.getString("command");

                Log.d(TAG, "------> processCometCommand: command = " + command + " | jsonObject = " + jsonData);

                // Channel kind is decided by substring: any channel name containing "notify" or
                // "chat" qualifies.
                switch (command) {
                    case "sympathy":
                    case "v":
                    case "vc":
                    case "nc":
                    case "photo-comment":
                    case "photo-rate":
                    case "surprise":
                    case "surprise-clean ":
                    case "photo-comment-clean":
                    case "photo-rate-clean":
                    case "new_message":
                    case "message_typing":
                    case "messages_readed":
                    case "message_deleted":

                        // All of these commands share one branch; on a notify channel every one of
                        // them schedules a counter refresh, but only three also change stored
                        // messages.
                        FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Channel = " + channel + "\nCommand = " + command);

                        // Checked before the chat test, so a channel name containing both words
                        // takes the notify path.
                        if (channel.contains("notify")) {
                            result = ProcessResult.UPDATE_COUNTERS;

                            JSONObject data = jsonData.getJSONObject("data");
                            if (command.equalsIgnoreCase("new_message")) {
                                CometMessage cometMessage = gson.fromJson(data.toString(), CometMessage.class);
                                messagesRepository.handleCometMessage(cometMessage);

                                NotificationHelper.playNotificationFeedback(context);

                            } else if (command.equalsIgnoreCase("messages_readed")) {
                                CometContact contact = gson.fromJson(data.toString(), CometContact.class);
                                // Lowers the contact's unread count, while message_deleted below
                                // calls updateUnreadCount with the same fields.
                                messagesRepository.decreaseUnreadCount(contact.getContact(), contact.getCountUnread(), contact.getMuid());

                            } else if (command.equalsIgnoreCase("message_deleted")) {
                                CometContact contact = gson.fromJson(data.toString(), CometContact.class);
                                messagesRepository.updateUnreadCount(contact.getContact(), contact.getCountUnread(), contact.getMuid());
                            }

                        } else if (channel.contains("chat")) {

                            JSONObject data = jsonData.getJSONObject("data");
                            if (command.equals("messages_readed")) {
                                // On chat channels the contact login sits at the top level of the
                                // command, beside "data", not inside it.
                                String contact = jsonData.getString("contact");
                                MessagesReaded messagesReaded = gson.fromJson(data.toString(), MessagesReaded.class);
                                messagesRepository.updateLastMessageTime(contact, messagesReaded.getTmsRead());

                            } else if (command.equalsIgnoreCase("message_typing")) {

                                // The typing state reaches the chat screen only through this
                                // broadcast action; the receiver must register for exactly this
                                // string.
                                context.sendBroadcast(buildTypingIntent(
                                        jsonData.getString("contact"),
                                        "ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE",
                                        data));
                            }
                        }
                        break;
                    // Only acted on for notify channels; counter id 2 is the same cash row that
                    // updateCounters writes, so the latest writer wins.
                    case "money-change":
                        if (channel.contains("notify")) {
                            JSONObject data = jsonData.getJSONObject("data");
                            int money = data.getInt("money_num");

                            preference.setCash(money);
                            counterRepository.saveCounter(new Counter(2L, "cash", money));
                        }
                        break;
                    case "gallery_add":
                        // Both "som" and "login" are required; a missing one throws and the photo
                        // is skipped.
                        boolean som = jsonData.getBoolean("som");
                        String channelLogin = jsonData.getString("login");
                        String userLogin = preference.getLogin();
                        preference.isIgnoreChanged();

                        // The current user's own photos are saved without reading filter_data
                        // because of short-circuit evaluation; for others filter_data must exist
                        // and match, or the command is dropped.
                        if ((!TextUtils.isEmpty(userLogin) && userLogin.equals(channelLogin)) || matchesFilters(jsonData.getJSONObject("filter_data")))
                            savePhotos(jsonData, som);

                        break;
                    // Needs a numeric "id" at the top level of the command.
                    case "gallery-del":
                        deleteGalleryItem(jsonData);

                        break;
                    // Place is forced to 1 without a server round trip.
                    case "profile_up":
                        userInfoRepository.setPlace(1);
                        break;
                    // The parsed MessageEdit updates only the contact's last-message text and
                    // preview, keyed by muid.
                    case "message_edit":

                        JSONObject jsonObject = jsonData.getJSONObject("data");
                        MessageEdit messageDelete = gson.fromJson(jsonObject.toString(), MessageEdit.class);
                        messagesRepository.updateContactLastMessage(messageDelete.getMuid(), messageDelete.getText(), messageDelete.getPreview());
                        break;
                    // Full message sits under "msg"; the preview defaults to an empty string when
                    // absent.
                    case "receive_message":
                        JSONObject data = jsonData.getJSONObject("msg");
                        Message message = gson.fromJson(data.toString(), Message.class);
                        String preview = data.optString("preview", "");
                        // Extra info holds the other party: the receiver for the user's own
                        // messages, the sender otherwise.
                        message.setExtraInfo(message.isOwn() ? message.getReceiver() : message.getSender());
                        messagesRepository.saveNewMessage(message, preview);
                        break;
                    case "message_delete":

                        String contact = jsonData.getString("contact");
                        JSONObject messageDeletData = jsonData.getJSONObject("data");
                        MessageDelete contentMessageDelete = gson.fromJson(messageDeletData.toString(), MessageDelete.class);
                        // The replacement last message for the contact; its final flag is true
                        // only when the server sent a read state for it.
                        LastMessage nextLast = new LastMessage(contact, contentMessageDelete.getLastMessageMuid(), contentMessageDelete.getLastMessage()
                                , contentMessageDelete.getLastMessageBits(), contentMessageDelete.getLastMessageReaded(), contentMessageDelete.getLastMessageTms(),
                                contentMessageDelete.getLastMessageReaded() != null);
                        // Marks the message deleted using the localized deletion text, then
                        // replaces the contact's unread count with the server's value.
                        messagesRepository.updateDeletionStateAsync(contentMessageDelete.getMuid(), contentMessageDelete.getReaded(),
                                context.getString(R.string.message_was_deleted), nextLast);
                        messagesRepository.updateUnreadCountById(contact, contentMessageDelete.getCountUnread());

                        break;
                    case "avatar_changed":
                        JSONObject avatarObject = jsonData.getJSONObject("data");

                        if (avatarObject == null) return result;

                        // A missing "avatar" key throws into the outer catch; an empty value ends
                        // the command early.
                        String avatarId = avatarObject.getString("avatar");
                        if (TextUtils.isEmpty(avatarId)) {
                            onAvatarFetched("");
                            return result;
                        }

                        try {

                            // Loads the photo for the new avatar id; a non-numeric id makes
                            // parseInt throw, which is recorded below instead of aborting the
                            // switch.
                            final Request request = new Request(197);
                            request.put("login", AppPreferences.getInstance().getLogin());
                            request.put("photo_id", Integer.parseInt(avatarId));

                            MyLoveRequestManager.getInstance(context).execute(request, new DefaultRequestListener(context) {
                                @Override
                                public void onRequestFinished(Request request, Bundle resultData) {
                                    super.onRequestFinished(request, resultData);

                                    UserPhoto photo = resultData.getParcelable("photo");
                                    onAvatarFetched(photo.getOriginalUrl());
                                }
                            });

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        break;

                    case "bonus-active":

                        // optJSONObject returns null when "info" is missing or not an object, so
                        // that case is logged and skipped.
                        JSONObject dataObject = jsonData.optJSONObject("info");
                        if (dataObject == null) {
                            Log.e(TAG, "----------> (error) info is null !");
                            break;
                        }

                        BonusActive bonusActive = gson.fromJson(dataObject.toString(), BonusActive.class);
                        FilterSet filterData = bonusActive.getFilterData();

                        // The bonus is saved only when its filter set matches, with text chosen
                        // for the current app language.
                        if (utilRepository.matchesFilter(filterData))
                            utilRepository.saveBonus(bonusActive.toBonus(LangHelper.getCurrentLanguage()));

                        break;

                    // A popup is built only when the channel is a notify channel and the type is
                    // "mail"; other types are ignored.
                    case "suggest_notification_show":

                        JSONObject popupData = jsonData.getJSONObject("data");

                        if (popupData != null) {
                            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Channel = " + channel + "\nCommand = " + command);

                            if (channel.contains("notify")) {
                                if (popupData.getString("type").equals("mail")) {
                                    // Priority is fixed at 1, timeout defaults to 0 when absent,
                                    // and a "data" field holding the literal text "null" becomes
                                    // an empty string.
                                    PopupSuggest popupSuggest = new PopupSuggest(
                                            1,
                                            popupData.getString("context"),
                                            popupData.getString("type"),
                                            popupData.getString("title"),
                                            popupData.getString("text"),
                                            popupData.getString("image"),
                                            popupData.has("timeout") ? popupData.getLong("timeout") : 0,
                                            popupData.has("data") && !popupData.getString("data").equals("null") ? popupData.getString("data") : ""
                                    );
                                    openPopupDialog(popupSuggest);
                                }
                            }
                        }
                        break;

                    case "suggest_notification_hide":

                        Log.d(TAG, "suggest_notification_hide | jsonObject = " + jsonData);

                        // Closes the current suggest dialog; this does nothing when no popup
                        // resolver exists.
                        dismissPopup();

                        break;

                    case "configuration-reload":
                        utilRepository.loadConfiguration();
                        break;
                    case "contact_update":
                        // The whole command, not a nested data object, is parsed as the update; a
                        // missing contact ends the command.
                        ContactUpdate contactUpdate = gson.fromJson(jsonData.toString(), ContactUpdate.class);

                        if (contactUpdate == null || contactUpdate.getContact() == null)
                            break;

                        messagesRepository.updateContact(contactUpdate.getContact());
                        break;
                    case "user_activated":
                        Log.d(TAG, "----------------> command_user_activated received successful");
                        userInfoRepository.setActivated(true);
                        break;
                    // Unknown commands are ignored and return NONE.
                    default:

                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": " + e.getMessage());
            }

            return result;
        }

        /**
         * Each element is handled on its own, so a JSON error in one item is logged and the loop
         * continues with the next.
         */
        private void processCometArray(JSONArray data) {
            for (int i = 0, len = data.length(); i < len; i++)
                try {
                    JSONObject item = (JSONObject) data.get(i);
                    processCometData(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": " + e.getMessage());
                }
        }

        /**
         * Expects {"ids":{channel:id}, "data":"<JSON text>"}: only the first name in ids is used,
         * and data is a string that is parsed again. For ids {"p_notify_7":"120"}, channelIds gets
         * p_notify_7 -> "120" even when unsubscribed, but commands run only for subscribed
         * channels.
         */
        private void processCometData(JSONObject jsonObject) {
            try {
                if (jsonObject.has("ids")) {
                    JSONObject ids = jsonObject.getJSONObject("ids");
                    String channel = ids.names().get(0).toString();
                    String id = ids.getString(channel);
                    channelIds.put(channel, id);
                    if (id.compareTo(lastId) > 0)
                        lastId = id;

                    if (subscriptionCounts.containsKey(channel) && jsonObject.has("data")) {
                        Object data = new JSONTokener(jsonObject.getString("data")).nextValue();
                        if (data instanceof JSONObject) {
                            ProcessResult r = processCometCommand((JSONObject) data, channel);
                            handleResult(r);
                        } else if (data instanceof JSONArray) {
                            // A set removes duplicates, so a batch with many notify commands asks
                            // for at most one counter refresh.
                            Set<ProcessResult> results = new HashSet<>();
                            JSONArray array = (JSONArray) data;
                            for (int j = 0, len = array.length(); j < len; j++) {
                                JSONObject item = array.getJSONObject(j);
                                ProcessResult res = processCometCommand(item, channel);
                                results.add(res);
                            }
                            results.remove(ProcessResult.NONE);
                            for (ProcessResult r : results) {
                                handleResult(r);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": " + e.getMessage());
            }
        }

        /**
         * Handles one poll response body, which may be a single item object or an array of items;
         * it is skipped once the task is cancelled.
         */
        private void processNewData(String data) {
            if (isCancelled())
                return;

            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Comet new data (" + data.length() + ")");

            // Parsing the new content
            if (!TextUtils.isEmpty(data) && !isCancelled()) {
                try {
                    Object dataObject = new JSONTokener(data).nextValue();
                    if (dataObject instanceof JSONObject) {
                        JSONObject input = (JSONObject) dataObject;
                        processCometData(input);
                    } else if (dataObject instanceof JSONArray) {
                        JSONArray array = (JSONArray) dataObject;
                        processCometArray(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": " + e.getMessage());
                }
            }
            // Cleared after every response, including empty or cancelled ones.
            busy = false;
        }

        /**
         * Debounces counter refreshes: each request cancels the pending one and reposts it one
         * second later, so three notify commands 300 ms apart lead to one refresh about a second
         * after the last.
         */
        private void handleResult(ProcessResult r) {
            switch (r) {
                case UPDATE_COUNTERS:
                    handler.removeCallbacks(postUpdateTask);
                    handler.postDelayed(postUpdateTask, 1000);
                    break;
                default:
                    FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Comet process result");
                    break;
            }
        }

        /**
         * Removes the gallery entry with the numeric "id" taken from the top level of the command.
         */
        private void deleteGalleryItem(JSONObject galleryData) throws JSONException {
            long id = galleryData.getLong("id");
            galleryRepository.removeGallery(id);
        }

        private void onAvatarFetched(String avatar) {
        }

        @Override
        protected String doInBackground(String... params) {
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ":  run.. " + this);
            publishProgress();
            while (!cancelled) {
                try {
                    FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ":  step" + this);
                    // Sending a Comet request
                    URL url = new URL(buildUrl());

                    if (client == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // The 300 second read timeout lets the server hold each request open until
                        // data arrives; the custom DNS and header interceptor apply to every poll.
                        builder.retryOnConnectionFailure(true);
                        builder.addInterceptor(new HeadersInterceptor(UserAgentUtils.getUserAgent(context)));
                        builder.dns(new AppDns());
                        builder.connectTimeout(30, TimeUnit.SECONDS);
                        builder.readTimeout(300, TimeUnit.SECONDS);

                        client = builder.build();
                    }

                    okhttp3.Request.Builder r = new okhttp3.Request.Builder();
                    r.url(url);

                    okhttp3.Request request = r.build();
                    okhttp3.Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                    // A non-2xx status skips the body and waits five seconds before polling again.
                    if (!response.isSuccessful()) {
                        //bad answer
                        Thread.sleep(5000);
                        continue;
                    }
                    FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": publish isCancelled: " + cancelled);

                    // Read the content unless we need to stop
                    if (!cancelled && response.body() != null) {
                        String input = response.body().string();
                        processNewData(input);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    // Something went wrong, wait a few seconds and try again
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                } catch (OutOfMemoryError | Exception e) {

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                    // Something went wrong, wait a few seconds and try again
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                    }
                }
                finally {
                    FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ":  disconnect");
                }
            }
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ":  end");

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Comet onPostExecute");
        }

        /**
         * Only sets the loop flag; the loop ends after the current request returns, unless
         * stopRequest's interrupt ends it sooner.
         */
        public void cancel() {
            cancelled = true;
        }

        @Override
        protected void onCancelled() {
            handler.removeCallbacks(postUpdateTask);
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Comet onCancelled");
        }
    }

    /**
     * Watches connectivity-change broadcasts for the object's lifetime; the subscription is kept
     * in disposables.
     */
    private void subscribeToConnectivity() {
        Disposable subscription = RxReceivers
                .observeBroadcast(new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), context)
                .subscribe(intent -> ConnectionUtil.isConnected(context));
        disposables.add(subscription);
    }

    /**
     * Adds one reference to a channel. With prefix "p_", id "notify_" and uid "42", the key is
     * "p_notify_42"; with isFullId it is just "p_notify_". The change takes effect at the next
     * buildUrl, so callers wanting it now must restart.
     */
    private void subscribeToComet(String id, boolean isFullId) {
        Log.d(TAG, "-----------------> subscribeToComet: id = " + id + " | isFullId = " + isFullId);
        if (cometInfo != null) {

            String fullId;
            if (isFullId)
                fullId = String.format("%s%s", channelPrefix, id);
            else
                fullId = String.format("%s%s%s", channelPrefix, id, cometInfo.getCometUid());
            // Reference count per channel
            int refCount = 1;
            if (subscriptionCounts.containsKey(fullId))
                refCount = subscriptionCounts.get(fullId) + 1;
            subscriptionCounts.put(fullId, refCount);

            Log.d(TAG, "-----------> subscribe successful | fullId " + fullId);

        } else
            Log.e(TAG, "-------------> subscribe error, comet is null !");
    }

    /**
     * Drops one reference: above 1 the count is lowered, at 1 the key is removed and the channel
     * leaves the next URL. Unknown channels are ignored, and the current poll is not restarted.
     */
    public void unsubscribe(String id, boolean isFullId) {
        if (cometInfo != null) {
            String fullId;
            if (isFullId)
                fullId = String.format("%s%s", channelPrefix, id);
            else
                fullId = String.format("%s%s%s", channelPrefix, id, cometInfo.getCometUid());

            if (subscriptionCounts.containsKey(fullId)) {
                int refCount = subscriptionCounts.get(fullId);
                if (refCount > 1)
                    subscriptionCounts.put(fullId, refCount - 1);
                else
                    subscriptionCounts.remove(fullId);
            }
        }
    }

    /**
     * Joins "lastId:channel" pairs for every subscribed key, in map order. With query name q,
     * channel A seen at "5" and channel B never seen while lastId is "9", the query is
     * q=5:A,9:B&ncrnd=<millis>. The timestamp makes each URL unique; with no subscriptions the
     * value after q= is empty.
     */
    private String buildUrl() {

        StringBuilder sb = new StringBuilder()
                .append("https://")
                .append(cometHost)
                .append(cometPath)
                .append("?").append(cometQueryName).append("=");

        List<String> tmp = new LinkedList<>();
        for (String s : subscriptionCounts.keySet()) {
            String lastId = this.lastId;
            if (channelIds.containsKey(s))
                lastId = channelIds.get(s);
            tmp.add(String.format("%s:%s", lastId, s));
        }
        sb.append(TextUtils.join(",", tmp));
        sb.append("&ncrnd=").append(new Date().getTime());

        return sb.toString();
    }


    /**
     * Stops the current task and starts a new one; while not running only the stop takes effect.
     */
    final void restart() {
        stopRequest();
        executeRequest();
    }

    /**
     * Creates the singleton on first use and calls start every time, so each call cancels a
     * pending scheduled stop and, while not running, runs init again. The context only becomes the
     * stored context when this call creates the instance.
     */
    public static synchronized Realplexer getInstance(Context context) {
        if (instance == null) {
            instance = new Realplexer(context);
            instance.setRunning(false);
        }

        instance.start(context);
        return instance;
    }

    /**
     * The FragmentManager is used only when this call creates the instance; later calls ignore it,
     * and setFragmentManager must be used instead.
     */
    public static synchronized Realplexer getInstance(Context context, FragmentManager fragmentManager) {
        if (instance == null) {
            instance = new Realplexer(context, fragmentManager);
            instance.setRunning(false);
        }

        instance.start(context);
        return instance;
    }

    /**
     * Sends four startup requests in one batch; each result is handled on a new thread by request
     * type. The counters result also triggers the comet info fetch that actually starts polling,
     * so polling depends on that request succeeding.
     */
    private void init(Context context) {
        Log.d(TAG, "----------> Realpexer.init()");

        AppPreferences preferences = AppPreferences.getInstance();
        String login = preferences.getLogin();

        List<Request> requests = new ArrayList<>();
        requests.add(new Request(253));
        Request userInfoRequest = new Request(209);
        userInfoRequest.put("login", login);
        userInfoRequest.put("my", true);
        requests.add(userInfoRequest);

        Request filterRequest = new Request(6);
        filterRequest.put("page", 0);
        requests.add(filterRequest);

        Request settingRequest = new Request(243);
        requests.add(settingRequest);

        try {
            MyLoveRequestManager.getInstance(context).execute(requests,
                    new DefaultRequestListener(context) {

                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            // A fresh thread per result keeps parsing and repository writes off
                            // the thread that delivers request results.
                            new Thread(() -> {
                                switch (request.getRequestType()) {
                                    case 253:

                                        Log.d(TAG, "----------> REQUEST_USER_COUNTERS");
                                        instance.updateCounters(resultData.getParcelable("counters"));

                                        try {
                                            // On success, stores the connection settings with a
                                            // fixed path, takes the server cursor as lastId, sets
                                            // running and restarts. A failure leaves running
                                            // false, so the next start runs init again.
                                            cometRepository.getComet().enqueue(new Callback<CommandResponse<InfoComet>>() {
                                                @Override
                                                public void onResponse(Call<CommandResponse<InfoComet>> call, Response<CommandResponse<InfoComet>> response) {
                                                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {

                                                        InfoComet info = response.body().getData();
                                                        cometInfo = info;
                                                        channelPrefix = info.getPrefix();
                                                        cometPath = "/multiplexor/";
                                                        cometHost = info.getDomain();
                                                        cometQueryName = info.getIdentifier();
                                                        lastId = info.getCursor();

                                                        setRunning(true);
                                                        restart();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<CommandResponse<InfoComet>> call, Throwable t) {

                                                }
                                            });

                                            // Sent after the comet info call is queued; its result
                                            // is not used beyond the default listener.
                                            final Request profileIsPhoneAccepted = new Request(55);
                                            MyLoveRequestManager.getInstance(context).execute(profileIsPhoneAccepted, new DefaultRequestListener(context) {
                                                @Override
                                                public void onRequestFinished(Request request, Bundle resultData) {
                                                    super.onRequestFinished(request, resultData);
                                                }
                                            });

                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }
                                        break;
                                    case 209:
                                        // Copies the owner profile into preferences and into
                                        // userInfoRepository; the avatar is replaced only when the
                                        // 180 size URL is non-empty.
                                        context.getContentResolver();
                                        UserOwner userOwner = resultData.getParcelable("user");
                                        AppPreferences.getInstance().setSex(userOwner.getSex());
                                        AppPreferences.getInstance().setVip(userOwner.isVip());
                                        AppPreferences.getInstance().setName(userOwner.getName());
                                        AppPreferences.getInstance().setAge(userOwner.getAge());

                                        if (!TextUtils.isEmpty(userOwner.getAvatar180()))
                                            userInfoRepository.setAvatar(userOwner.getAvatar180());

                                        userInfoRepository.setName(userOwner.getName());
                                        userInfoRepository.setInSearch(userOwner.isInSearch());
                                        // Place is taken from the profile's views count.
                                        userInfoRepository.setPlace(userOwner.getViewsCount());
                                        userInfoRepository.setSex(userOwner.getSex());
                                        userInfoRepository.setAge(userOwner.getAge());
                                        userInfoRepository.setVip(userOwner.isVip());

                                        Log.d(TAG, "--------------> Realplexer.getUserInfo() lang = " + userOwner.getBio());
                                        // Language is derived from the profile's bio field through
                                        // ActivityUtils.
                                        String lang = ActivityUtils.resolveLanguage(context, userOwner.getBio());
                                        userInfoRepository.setLang(lang);

                                        // Activation is false when the favorite tags contain
                                        // "need-confirm-phone"; when the tag list is null, the
                                        // stored activation is left unchanged.
                                        if (userOwner.getFavoriteTags() != null) {
                                            boolean isActivated = !userOwner.getFavoriteTags().contains("need-confirm-phone");
                                            Log.d(TAG, "--------------> statesList:");
                                            for (String state:userOwner.getFavoriteTags())
                                                Log.d(TAG, "----------> state = " + state);
                                            Log.d(TAG, "--------------> REQUEST_USER_INFO: isActivated = " + isActivated);
                                            userInfoRepository.setActivated(isActivated);
                                        }

                                        break;
                                    case 6:
                                        resultData.getParcelableArrayList("photos");
                                        // A missing list becomes empty, which makes matchesFilters
                                        // accept every gallery_add item.
                                        filters = resultData.getParcelableArrayList("filters");
                                        if (filters == null) {
                                            filters = new ArrayList<>();
                                        }
                                        break;
                                    case 243:
                                        // Only the verified flag from the settings result is
                                        // stored.
                                        AppPreferences.getInstance().setVerified(((ProfileSettings) resultData.getParcelable("settings")).isVerified());
                                }
                            }).start();

                        }
                    });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads the static flag, so it answers even before any instance exists.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * An instance method that writes the static flag shared by all code in this class.
     */
    public void setRunning(boolean running) {
        Realplexer.running = running;
    }

    /**
     * Cancels any pending stop first, then runs init only while not running; each call made before
     * comet info arrives sends the whole startup batch again.
     */
    private void start(Context context) {
        mainHandler.removeCallbacks(stopTask);

        Log.d(TAG, "------------> Realplexer.start()");

        if (!running) {
            init(context);
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Start");
        }
    }

    /**
     * Subscribes to "staged_reg_" plus the id as a full id, so only the prefix is added; it is
     * queued if polling has not started.
     */
    public static void startRegComet(Context context, FragmentManager fragmentManager, String channelId) {
        Log.d(TAG, "----------> startRegComet() : channel_name = staged_reg_" + channelId);
        getInstance(context, fragmentManager).subscribe("staged_reg_" + channelId, true);
    }

    /**
     * Fetches fresh counters over the util API and applies them on a new thread; failures are
     * ignored, leaving stored counters as they were.
     */
    public void processCountersUpdate() {
        Log.d(TAG, "------------> processCountersUpdate()");
        String url = RequestUtil.buildRequest("util", "counters", null);

        Application.getUtilModelApi().getCounters(url).enqueue(new Callback<ResultCounters>() {
            @Override
            public void onResponse(Call<ResultCounters> call, Response<ResultCounters> response) {
                if (response.body() != null && response.isSuccessful()) {
                    ResultCounters resultCounters = response.body();
                    if (resultCounters != null) {
                        new Thread(() -> {
                            Counters counters = resultCounters.getCounters();
                            updateCounters(counters);
                        }).start();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultCounters> call, Throwable t) {

            }
        });
    }

    /**
     * While not running, the channel is queued for executeRequest; otherwise it is counted and the
     * poll restarted so the next URL includes it at once, abandoning the open long poll.
     */
    public void subscribe(String url, boolean isFullId) {
        if (!running)
            pendingSubscribes.add(new SubscribeInfo(url, isFullId));
        else {
            subscribeToComet(url, isFullId);
            restart();
        }
    }

    /**
     * Stops polling six seconds later unless start runs first and removes the task; after it runs,
     * the next getInstance repeats the full init.
     */
    public void scheduleStop() {
        stopTask = () -> {
            FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Stop");
            stopRequest();
            running = false;
        };
        mainHandler.postDelayed(stopTask, 6 * 1000);
    }

    /**
     * Stops at once, without the delay scheduleStop gives, and cancels no pending stopTask.
     */
    public void forceStop() {
        Log.d(TAG, "-------------> forceStop()");
        FirebaseCrashlytics.getInstance().log("3 ) " + TAG + ": Force Stop");
        stopRequest();
        running = false;
    }

    /**
     * Scans user info rows for nickname "is_activated" and parses its login field as a boolean;
     * the last matching row wins and no row means false.
     */
    public LiveData<Boolean> observeIsActivated() {
        return LiveDataReactiveStreams.fromPublisher(userInfoRepository.getUserInfos().map(it -> {
            boolean result = false;
            for (UserInfo stat : it) {
                if ("is_activated".equals(stat.nickname)) {
                    result = Boolean.parseBoolean(stat.login);
                }
            }

            return result;
        }));
    }

    /**
     * Accepts either counter shape from the two sources; any other object, null included, writes
     * zeros. For Counters with notifications 2, sympathy 3 and cash bonus 1, row 4 receives 6;
     * unread also becomes the launcher badge count.
     */
    public void updateCounters(Object object) {
        Log.d(TAG, "--------------> updateCounters()");
        int cash = 0;
        int unread = 0;
        int guests = 0;
        int notifiactions = 0;
        int cashBonusCounters = 0;

        if (object instanceof Counters) {
            Log.d(TAG, "------------> object is instanceof Counters");
            Counters countersRaw = (Counters) object;

            cash = countersRaw.getCash();

            unread = countersRaw.getUnreadMessages();
            Log.d(TAG, "------------> unread #1 = " + unread);

            guests = countersRaw.getGuests();
            notifiactions = countersRaw.getNotifications() + countersRaw.getSympathy();
            cashBonusCounters = countersRaw.getCashBonus();

        } else if (object instanceof UserCounters) {
            Log.d(TAG, "------------> object is instanceof UserCounters");
            UserCounters countersRaw = (UserCounters) object;

            cash = countersRaw.getCash();

            unread = countersRaw.getUnread();
            Log.d(TAG, "------------> unread #2 = " + unread);

            guests = countersRaw.getCntVcUnread();
            notifiactions = countersRaw.getCntPc() + countersRaw.getCntPr() + countersRaw.getCntSr() + countersRaw.getSympathy();
            cashBonusCounters = countersRaw.getCntCb();
            Log.d(TAG, "-----------> counters.getSympathy = " + countersRaw.getSympathy());
        }
        // Cash goes to preferences as well as to counter row 2.
        AppPreferences.getInstance().setCash(cash);

        ContentValues values = new ContentValues();

        Log.d(TAG, "-----------------> cashBonusCounters = " + cashBonusCounters);

        // Update the launcher icon badge
        ShortcutBadger.applyCount(context, unread);

        // Rows use fixed ids 1 to 4, so each save replaces the previous value for that counter.
        counterRepository.saveCounter(new Counter(1L, "messages", unread));
        counterRepository.saveCounter(new Counter(2L, "cash", cash));
        counterRepository.saveCounter(new Counter(3L, "guests", guests));
        counterRepository.saveCounter(new Counter(4L, "notifications", notifiactions + cashBonusCounters));
    }

    /**
     * Hands the suggestion to the resolver, which loads its image before showing it; this does
     * nothing without a resolver.
     */
    public void openPopupDialog(final PopupSuggest popupSuggest) {
        Log.d(TAG, "---------> openPopupDialog()");
        if (popupResolver != null) {
            popupResolver.downloadSuggestImage2(popupSuggest);
        }
    }

    /**
     * Cancels only the resolver's timer and leaves any shown dialog open.
     */
    public void hideSuggestPopup() {
        if (popupResolver != null) {
            popupResolver.cancelTimer();
        }
    }

    public void dismissPopup() {
        if (popupResolver != null) {
            popupResolver.dismissSuggestDialog();
        }
    }

    /**
     * Stores the manager and passes it to an existing resolver; no resolver is created when the
     * instance was built without one.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        if (popupResolver != null) {
            popupResolver.attachFragmentManager(fragmentManager);
        }
    }
}
