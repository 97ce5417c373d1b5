/*
 * Requests "settings/notify" with method "get-push-settings", sending fixed push_type and push_app
 * values plus the push_token from the Request. The reply's settings object becomes a
 * NotificationSettings parcelable stored under "settings". Six of its keys are read as strings and
 * six as booleans.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.NotificationSettings;

/**
 * Push settings getting operation.
 */
public class GetPushSettingsOperation extends SingleOperation {

    public GetPushSettingsOperation() {
        super("settings/notify");
    }

    @Override
    public String getMethod() {
        return "get-push-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("push_type", "fcm");
            params.put("push_app", "com.dating.mylove");
            // The two constant values are the same on every call; only the token comes from the
            // Request.
            params.put("push_token", getRequest().getString("push_token"));
            return params;
        } catch (JSONException ignored) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        // A JSONException here is swallowed. If settings or any of the twelve keys is missing or
        // has the wrong type, the bundle is returned without a "settings" entry, so callers must
        // handle that entry being absent.
        try {
            JSONObject data = (JSONObject) response;
            JSONObject settingsObject = data.getJSONObject("settings");
            NotificationSettings settings = new NotificationSettings();
            // Each setter gets the key on its own line, which may differ from what its name
            // suggests. For example, push_message feeds setMessageSound and push_birthday feeds
            // setPushLikes.
            settings.setMessageSound(settingsObject.getString("push_message"));
            settings.setLikeSound(settingsObject.getString("push_sympathy"));
            settings.setGuestSound(settingsObject.getString("push_comment_photo"));
            settings.setChatSound(settingsObject.getString("push_surprise"));
            settings.setGiftSound(settingsObject.getString("push_comment_diary"));
            settings.setFavoriteSound(settingsObject.getString("push_article"));
            // getBoolean accepts a JSON boolean or the text "true" or "false" in any case. Any
            // other value throws and drops the whole settings object.
            settings.setEmailLikes(settingsObject.getBoolean("push_peoples"));
            settings.setEmailMessages(settingsObject.getBoolean("push_visitors"));
            settings.setPushLikes(settingsObject.getBoolean("push_birthday"));
            settings.setPushMessages(settingsObject.getBoolean("push_site_gift"));
            settings.setPushGuests(settingsObject.getBoolean("push_site_bonus"));
            settings.setPushGifts(settingsObject.getBoolean("push_revoked"));
            bundle.putParcelable("settings", settings);
        } catch (JSONException ignored) {
        }
        return bundle;
    }
}
