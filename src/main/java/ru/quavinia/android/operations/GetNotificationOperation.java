/*
 * Fetches notifications, optionally after a given id and limited to a fixed filter, and converts
 * each entry of the response's "notifications" object into a typed BaseNotification subclass. For
 * each entry, buildBundle calls parseNotification, which picks the class through
 * createNotification and fills the shared fields. It then calls parseTypeSpecificFields, which
 * dispatches on the runtime class to a per-type parser for the extra fields. Meanwhile it tracks
 * the smallest numeric key and stores it as "id". Finally it sorts the list by the "tms" text in
 * descending order and stores it as "notifications".
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.notification.ArticleCommentNotification;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.CashBonusNotification;
import ru.quavinia.android.object.notification.CommunityDiaryNotification;
import ru.quavinia.android.object.notification.CommunityPhotoCommentNotification;
import ru.quavinia.android.object.notification.DiaryCommentNotification;
import ru.quavinia.android.object.notification.DiaryNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.object.notification.SympathyNotification;

public class GetNotificationOperation extends SingleOperation {

    /**
     * Class.toString prefixes the name with "class ", so log lines carry that whole string as
     * their tag.
     */
    private static final String TAG = GetNotificationOperation.class.toString();

    public GetNotificationOperation() {
        super("notifications");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // last_notify_id is optional; without it only the filter is sent.
            if (getRequest().contains("last_notify_id")) {
                object.put("last_notify_id", getRequest().getLong("last_notify_id"));
            }
            // The filter is the same for every request and is not taken from the caller.
            object.put("filter", "surprises|photo|sympathy|cash-bonus");
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        final Bundle result = super.buildBundle(data);
        Log.d(TAG, "-------------> processResult()");

        try {
            ArrayList<Parcelable> notifications = new ArrayList<>();

            JSONObject jObject = ((JSONObject) data);
            JSONObject jNotifications = jObject.getJSONObject("notifications");
            // Keys are the notification ids as decimal strings. The list is sorted below, so its
            // final order does not depend on the key iteration order.
            Iterator<String> iterator = jNotifications.keys();

            // Long.MAX_VALUE marks that no key has been seen yet; any parsed key smaller than it
            // replaces it.
            long lastNotifyId = Long.MAX_VALUE;

            while(iterator.hasNext()) {
                final String key = iterator.next();
                final JSONObject jNotification = jNotifications.getJSONObject(key);
                // createNotification throws IllegalArgumentException for an unknown object_type.
                // Like a NumberFormatException from parseLong below, it is not caught here and
                // leaves buildBundle.
                final BaseNotification notification = parseNotification(jNotification);

                // Adds the fields only some types carry to the same instance that
                // parseNotification just filled.
                parseTypeSpecificFields(notification, jNotification);

                notifications.add(notification);

                long notifyId = Long.parseLong(key);

                // Keeps the smallest key. For keys "120", "98" and "105", the bundle gets id 98.
                if (notifyId < lastNotifyId) {
                    lastNotifyId = notifyId;
                }
            }

            // Set only when at least one entry was read, so an empty "notifications" object leaves
            // no "id" key.
            if (lastNotifyId < Long.MAX_VALUE) {
                result.putLong("id", lastNotifyId);
            }

            // Compares the tms strings stored as sender nicknames, with rhs first so the order is
            // descending. When all tms values share one fixed-width, year-first layout, text order
            // matches time order.
            Collections.sort(notifications, new Comparator<Parcelable>() {
                @Override
                public int compare(Parcelable lhs, Parcelable rhs) {
                    BaseNotification n1 = (BaseNotification) lhs;
                    BaseNotification n2 = (BaseNotification) rhs;
                    return n2.getSenderNickname().compareTo(n1.getSenderNickname());
                }
            });

            Log.d(TAG, "---------------> result.putParcalableArrayList() notifications.size = " + notifications.size());
            result.putParcelableArrayList("notifications", notifications);
        } catch (JSONException e) {
            // A JSONException can only come from the lookups or the loop, both before any put. The
            // bundle then carries neither "id" nor "notifications", and the error is only logged.
            Log.e(TAG, "-----------> processResult exception: e = " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fills the fields every type shares. A missing notify_id, object_type, tms, is_readed or
     * is_new throws JSONException and aborts the whole batch, as does any absent key named by a
     * non-null key getter.
     */
    private BaseNotification parseNotification(JSONObject o) throws JSONException {
        final BaseNotification notification = createNotification(o);

        // notify_id becomes the sender id. The response key read in buildBundle is used only for
        // the "id" value.
        notification.setSenderId(o.getLong("notify_id"));
        notification.setType(o.getString("object_type"));
        // tms is kept as the sender nickname. Both the timestamp below and the sort in buildBundle
        // read it back from there.
        notification.setSenderNickname(o.getString("tms"));
        try {
            // A tms that DATE_FORMAT cannot parse leaves the timestamp unchanged, and the
            // notification is still kept.
            notification.setTimestamp(DATE_FORMAT.parse(notification.getSenderNickname()).getTime());
        } catch (ParseException e) {
            // ignored
        }
        notification.setRead(o.getBoolean("is_readed"));
        // viewed is the inverse of is_new.
        notification.setViewed(!o.getBoolean("is_new"));

        // Each optional field is read only when the notification returns a key name for it. A null
        // key skips the field, while a non-null key absent from the JSON throws.
        if (notification.getAvatarKey() != null) {
            notification.setAvatarUrl(o.getString(notification.getAvatarKey()));
        }

        if (notification.getLoginKey() != null) {
            notification.setUserId(o.getString(notification.getLoginKey()));
        }

        if (notification.getNameKey() != null) {
            notification.setTitle(o.getString(notification.getNameKey()));
        }

        if (notification.getSexKey() != null) {
            notification.setGender(o.getString(notification.getSexKey()));
        }

        if (notification.getStateKey() != null) {
            notification.setUserStatus(o.getString(notification.getStateKey()));
        }

        if (notification.getCityKey() != null) {
            notification.setCity(o.getString(notification.getCityKey()));
        }

        if (notification.getAgeKey() != null) {
            notification.setAge(o.getInt(notification.getAgeKey()));
        }

        // has is checked first, so a missing flag means false rather than an exception; a present
        // non-boolean value still throws.
        notification.setVerified(o.has("actor_avatar_moderated") && o.getBoolean("actor_avatar_moderated"));
        notification.setPremium(o.has("actor_avatar_strawberry") && o.getBoolean("actor_avatar_strawberry"));

        return notification;
    }

    /**
     * Maps object_type to a concrete class, and both diary-comment kinds share
     * DiaryCommentNotification. Every other value ends in the IllegalArgumentException below.
     */
    private BaseNotification createNotification(JSONObject o) throws JSONException {
        final String type = o.getString("object_type");
        switch (type) {
            case "surprise":
                return new SurpriseNotification();
            case "diary-comment":
            case "community-diary-comment":
                return new DiaryCommentNotification();
            case "community-photo-comment":
                return new CommunityPhotoCommentNotification();
            case "photo-comment":
                return new PhotoCommentNotification();
            case "photo-rate":
                return new PhotoRateNotification();
            case "diary":
                return new DiaryNotification();
            case "community-diary":
                return new CommunityDiaryNotification();
            case "article-comment":
                return new ArticleCommentNotification();
            case "sympathy":
                return new SympathyNotification();
            case "cash-bonus":
                return new CashBonusNotification();
        }

        throw new IllegalArgumentException("Unexpected notification type");
    }

    /**
     * Dispatches on the runtime class, and the first matching instanceof wins. If one listed class
     * extends another, the subclass must be tested first. Each class createNotification can return
     * has a branch here, so the final else is not reached for its objects.
     */
    private void parseTypeSpecificFields(final BaseNotification notification, final JSONObject o) throws JSONException {
        if (notification instanceof SurpriseNotification) {
            parseSurprise((SurpriseNotification) notification, o);
        } else if (notification instanceof CommunityPhotoCommentNotification) {
            parseCommunityPhotoComment((CommunityPhotoCommentNotification) notification, o);
        } else if (notification instanceof PhotoCommentNotification) {
            parsePhotoComment((PhotoCommentNotification) notification, o);
        } else if (notification instanceof PhotoRateNotification) {
            parsePhotoRate((PhotoRateNotification) notification, o);
        } else if (notification instanceof DiaryNotification) {
            parseDiary((DiaryNotification) notification, o);
        } else if (notification instanceof CommunityDiaryNotification) {
            parseCommunityDiary((CommunityDiaryNotification) notification, o);
        } else if (notification instanceof ArticleCommentNotification) {
            parseArticleComment((ArticleCommentNotification) notification, o);
        } else if (notification instanceof DiaryCommentNotification) {
            parseDiaryComment((DiaryCommentNotification) notification, o);
        } else if (notification instanceof SympathyNotification) {
            parseSympathy((SympathyNotification) notification, o);
        } else if (notification instanceof CashBonusNotification) {
            parseCashBonus((CashBonusNotification) notification, o);
        } else {
            throw new IllegalArgumentException("Unexpected notification type");
        }
    }

    /**
     * Each per-type parser sets only the keys that are present, so absent fields keep whatever the
     * object already held. A present key of the wrong kind still throws.
     */
    private void parseSurprise(final SurpriseNotification notification, final JSONObject o) throws JSONException {
        if (o.has("surprise_url")) {
            notification.setSurpriseUrl(o.getString("surprise_url"));
        }
        if (o.has("surprise_message")) {
            notification.setSurpriseText(o.getString("surprise_message"));
        }
        if (o.has("surprise_owner_state")) {
            // Owner state arrays become the tag list through parseStringList, here and in the
            // other comment parsers.
            notification.setTags(parseStringList(o.getJSONArray("surprise_owner_state")));
        }
    }

    private void parseCommunityPhotoComment(final CommunityPhotoCommentNotification notification, final JSONObject o) throws JSONException {
        if (o.has("comment_txt")) {
            notification.setCommentTxt(o.getString("comment_txt"));
        }
        if (o.has("comment_bb_map")) {
            notification.setPhotoTitle(o.getString("comment_bb_map"));
        }
        if (o.has("photo_preview_180")) {
            notification.setPhotoUrl(o.getString("photo_preview_180"));
        }
        if (o.has("community_title")) {
            notification.setCommunityName(o.getString("community_title"));
        }
        if (o.has("comment_owner_state")) {
            notification.setTags(parseStringList(o.getJSONArray("comment_owner_state")));
        }
    }

    private void parsePhotoComment(final PhotoCommentNotification notification, final JSONObject o) throws JSONException {
        if (o.has("comment_txt")) {
            notification.setCommentText(o.getString("comment_txt"));
        }
        if (o.has("photo_owner_avatar_180")) {
            notification.setPhotoUrl(o.getString("photo_owner_avatar_180"));
        }
        if (o.has("photo_id")) {
            notification.setPhotoId(o.getInt("photo_id"));
        }
        if (o.has("comment_owner_state")) {
            notification.setTags(parseStringList(o.getJSONArray("comment_owner_state")));
        }
        if (o.has("photo_owner_login")) {
            notification.setCommentAuthor(o.getString("photo_owner_login"));
        }
    }

    private void parsePhotoRate(final PhotoRateNotification notification, final JSONObject o) throws JSONException {
        if (o.has("photo_owner_avatar_180")) {
            notification.setPhotoUrl(o.getString("photo_owner_avatar_180"));
        }
        if (o.has("photo_id")) {
            // The rating is filled from the photo_id value.
            notification.setRating(o.getInt("photo_id"));
        }
        if (o.has("rate_owner_state")) {
            notification.setTags(parseStringList(o.getJSONArray("rate_owner_state")));
        }
        if (o.has("photo_owner_login")) {
            notification.setPhotoOwnerLogin(o.getString("photo_owner_login"));
        }
    }

    private void parseDiary(final DiaryNotification notification, final JSONObject o) throws JSONException {
        if (o.has("diary_title")) {
            notification.setDiaryTitle(o.getString("diary_title"));
        }
    }

    private void parseCommunityDiary(final CommunityDiaryNotification notification, final JSONObject o) throws JSONException {
        if (o.has("community_title")) {
            notification.setCommunityName(o.getString("community_title"));
        }
        if (o.has("diary_title")) {
            notification.setText(o.getString("diary_title"));
        }
    }

    private void parseArticleComment(final ArticleCommentNotification notification, final JSONObject o) throws JSONException {
        if (o.has("comment_txt")) {
            notification.setCommentText(o.getString("comment_txt"));
        }
        if (o.has("article_title")) {
            notification.setArticleTitle(o.getString("article_title"));
        }
        if (o.has("comment_owner_state")) {
            notification.setTags(parseStringList(o.getJSONArray("comment_owner_state")));
        }
    }

    private void parseDiaryComment(final DiaryCommentNotification notification, final JSONObject o) throws JSONException {
        if (o.has("comment_txt")) {
            notification.setComment(o.getString("comment_txt"));
        }
        if (o.has("diary_title")) {
            notification.setDiaryTitle(o.getString("diary_title"));
        }
        if (o.has("comment_owner_state")) {
            notification.setTags(parseStringList(o.getJSONArray("comment_owner_state")));
        }
    }

    private void parseSympathy(final SympathyNotification notification, final JSONObject o) throws JSONException {
        if (o.has("is_super")) {
            // is_super fills the sympathetic flag only when present.
            notification.setSympathetic(o.getBoolean("is_super"));
        }
    }

    private void parseCashBonus(final CashBonusNotification notification, final JSONObject o) throws JSONException {
        if (o.has("description")) {
            notification.setBonusDescription(o.getString("description"));
        }
        if (o.has("money")) {
            // getInt throws if money is present but not numeric, which aborts the whole batch.
            notification.setBonusAmount(o.getInt("money"));
        }
    }

    /**
     * Copies a JSON array into a new LinkedList in index order; an empty array gives an empty
     * list.
     */
    private List<String> parseStringList(final JSONArray a) throws JSONException {
        final List<String> list = new LinkedList<>();
        for (int i = 0, size = a.length(); i < size; i++) {
            list.add(a.getString(i));
        }

        return list;
    }

    /**
     * Static and shared by every parseNotification call. Its pattern decides which tms strings
     * produce a timestamp.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
}
