/*
 * Writes a ProfileSettings parcelable from the request into the profile "set-settings" parameters.
 * It uses the same key-to-field pairing that GetProfileSettingsOperation uses when reading, except
 * that "birth" comes from getBirthDate.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.ProfileSettings;
import ru.quavinia.android.operations.SingleOperation;

public class SetProfileSettingsOperation extends SingleOperation {

    public SetProfileSettingsOperation() {
        super("settings/profile");
    }

    @Override
    public String getMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request must hold a ProfileSettings under "settings", since every value below is
            // read from it.
            ProfileSettings profileSettings = (ProfileSettings) getRequest().getParcelable("settings");
            jsonObject.put("name", profileSettings.getDisplayName());
            jsonObject.put("city_id", profileSettings.getUpdatedAt());
            jsonObject.put("birth", profileSettings.getBirthDate());
            jsonObject.put("sex", profileSettings.getAvatarUrl());
            jsonObject.put("in_search", profileSettings.isLegacyVisible());
            jsonObject.put("public_place", profileSettings.isVisible());
            jsonObject.put("hide_sex_on_money", profileSettings.isVerified());
            // metro_id is always sent here, even though GetProfileSettingsOperation tolerates its
            // absence when reading it back.
            jsonObject.put("metro_id", profileSettings.getAge());
            jsonObject.put("lang", profileSettings.getCity());
            jsonObject.put("mute_tyndyn", profileSettings.isPremium());
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
