/*
 * Sends the user's edited notification preferences to the server. It reads a NotificationSettings
 * parcelable from the request under "settings" and writes each field as a JSON parameter, using
 * the same keys that GetNotificationSettings reads.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.SingleOperation;

public class SetNotificationSettings extends SingleOperation {

    public SetNotificationSettings() {
        super("settings/notify");
    }

    @Override
    public String getMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // The caller must put a NotificationSettings under "settings"; the cast and every
            // getter call below depend on it.
            final NotificationSettings settings = (NotificationSettings) getRequest().getParcelable("settings");
            params.put("notify_message", settings.getNotifyMessage());
            params.put("notify_comment_photo", settings.getNotifyCommentPhoto());
            params.put("notify_comment_diary", settings.getNotifyCommentDiary());
            params.put("notify_article", settings.getNotifyArticle());
            params.put("notify_peoples", settings.isNotifyPeoples());
            params.put("notify_visitors", settings.isNotifyVisitors());
            params.put("notify_birthday", settings.isNotifyBirthday());
            params.put("notify_site_gift", settings.isNotifySiteGift());
            params.put("notify_site_bonus", settings.isNotifySiteBonus());
        } catch (JSONException e) {
            // On a JSONException the partly filled object is dropped, so callers get null rather
            // than an incomplete parameter set.
            params = null;
        }
        return params;
    }
}
