/*
 * Parses the VIP "get-settings" response into a VIPSetting parcelable stored in the bundle under
 * "settings". Eight booleans come from the nested "settings" object, each passed to the setter
 * shown. The support flag depends only on whether the outer response has an "interval" key. If any
 * boolean is missing or not boolean-like, the exception is reported to Crashlytics and the bundle
 * is returned without "settings".
 */
package ru.quavinia.android.operations.settings;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.SingleOperation;

public class GetVipSettingsOperation extends SingleOperation {

    public GetVipSettingsOperation() {
        super("settings/vip");
    }

    @Override
    public String getMethod() {
        return "get-settings";
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject resultObject = (JSONObject) data;
            JSONObject jsonObject = resultObject.getJSONObject("settings");
            VIPSetting settings = new VIPSetting();
            settings.setVipVisitors(jsonObject.getBoolean("shadow_b"));
            settings.setVipLikes(jsonObject.getBoolean("shadow_g"));
            settings.setVipMessages(jsonObject.getBoolean("is_invisible"));
            settings.setVipGuests(jsonObject.getBoolean("hide_zodiac"));
            settings.setVipHighlight(jsonObject.getBoolean("hide_vcard"));
            settings.setVipHideOnline(jsonObject.getBoolean("hide_vip"));
            settings.setVipPriority(jsonObject.getBoolean("hide_visitors_count"));
            settings.setVipNoAds(jsonObject.getBoolean("hide_big_photo"));
            // Only the presence of "interval" on the outer object is tested, and its value is
            // never read, so even a JSON null there sets the flag.
            settings.setVipSupport(resultObject.has("interval"));
            bundle.putParcelable("settings", settings);
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return bundle;
    }

}
