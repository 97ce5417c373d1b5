/*
 * Serialises a NotificationSettings parcelable, taken from the request under "settings", into the
 * parameters of "set-mail-settings". Six values come from the sound getters and five from the
 * email and push getters, each under the notify key shown.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;
import ru.quavinia.android.operations.SingleOperation;

public class SetMailSettingsOperation extends SingleOperation {

    public SetMailSettingsOperation() {
        super("settings/notify");
    }

    @Override
    public String getMethod() {
        return "set-mail-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request must carry a NotificationSettings under "settings", because the cast and
            // every getter below depend on it.
            NotificationSettings notifySettings = (NotificationSettings) getRequest().getParcelable("settings");
            jsonObject.put("notify_message", notifySettings.getMessageSound());
            jsonObject.put("notify_comment_photo", notifySettings.getGuestSound());
            jsonObject.put("notify_surprise", notifySettings.getChatSound());
            jsonObject.put("notify_comment_diary", notifySettings.getGiftSound());
            jsonObject.put("notify_article", notifySettings.getFavoriteSound());
            jsonObject.put("notify_sympathy", notifySettings.getLikeSound());
            // From here the values come from the is-prefixed getters, while the six keys above
            // take whatever the sound getters return.
            jsonObject.put("notify_peoples", notifySettings.isEmailLikes());
            jsonObject.put("notify_visitors", notifySettings.isEmailMessages());
            jsonObject.put("notify_birthday", notifySettings.isPushLikes());
            jsonObject.put("notify_site_gift", notifySettings.isPushMessages());
            jsonObject.put("notify_site_bonus", notifySettings.isPushGuests());
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
