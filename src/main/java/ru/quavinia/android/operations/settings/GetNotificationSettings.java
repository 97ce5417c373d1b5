/*
 * Fetches the user's notification preferences and unpacks the server's reply into a
 * NotificationSettings parcelable stored under the "settings" key of the result bundle.
 * SetNotificationSettings passes the same constructor argument to SingleOperation; it differs in
 * its method name and in sending these fields instead of reading them.
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.SingleOperation;

public class GetNotificationSettings extends SingleOperation {

    public GetNotificationSettings() {
        super("settings/notify");
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        // Starts from the bundle built by SingleOperation, so whatever that bundle holds is kept
        // alongside the parsed settings.
        Bundle bundle = super.buildBundle(response);
        try {
            // If "settings" or any key below is missing, the JSONException is caught and nothing
            // is stored under "settings". The caller then gets only the base bundle content, and
            // fields already set on the new object are discarded.
            JSONObject jsonObject = ((JSONObject) response).getJSONObject("settings");
            NotificationSettings notificationSettings = new NotificationSettings();
            notificationSettings.setNotifyMessage(jsonObject.getString("notify_message"));
            notificationSettings.setNotifyCommentPhoto(jsonObject.getString("notify_comment_photo"));
            notificationSettings.setNotifyCommentDiary(jsonObject.getString("notify_comment_diary"));
            notificationSettings.setNotifyArticle(jsonObject.getString("notify_article"));
            // The first four fields are read as strings and the rest as booleans; org.json's
            // getBoolean also accepts the strings "true" and "false".
            notificationSettings.setNotifyPeoples(jsonObject.getBoolean("notify_peoples"));
            notificationSettings.setNotifyVisitors(jsonObject.getBoolean("notify_visitors"));
            notificationSettings.setNotifyBirthday(jsonObject.getBoolean("notify_birthday"));
            notificationSettings.setNotifySiteGift(jsonObject.getBoolean("notify_site_gift"));
            notificationSettings.setNotifySiteBonus(jsonObject.getBoolean("notify_site_bonus"));
            notificationSettings.setUnsubscribed(jsonObject.getBoolean("unsubscribed"));
            bundle.putParcelable("settings", notificationSettings);
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    @Override
    public String getMethod() {
        return "get-settings";
    }
}
