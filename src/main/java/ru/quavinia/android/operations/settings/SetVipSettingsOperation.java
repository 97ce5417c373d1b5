/*
 * Turns a VIPSetting parcelable from the request into the eight boolean keys of the VIP
 * "set-settings" call. This is the reverse of the mapping in GetVipSettingsOperation.
 */
package ru.quavinia.android.operations.settings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.setting.VIPSetting;
import ru.quavinia.android.operations.SingleOperation;

public class SetVipSettingsOperation extends SingleOperation {

    public SetVipSettingsOperation() {
        super("settings/vip");
    }

    @Override
    public String getMethod() {
        return "set-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request must carry a VIPSetting under "settings".
            VIPSetting vipSetting = (VIPSetting) getRequest().getParcelable("settings");
            jsonObject.put("shadow_b", vipSetting.isVipVisitors());
            jsonObject.put("shadow_g", vipSetting.isVipLikes());
            jsonObject.put("is_invisible", vipSetting.isVipMessages());
            jsonObject.put("hide_zodiac", vipSetting.isVipGuests());
            jsonObject.put("hide_vcard", vipSetting.isVipHighlight());
            jsonObject.put("hide_vip", vipSetting.isVipHideOnline());
            jsonObject.put("hide_visitors_count", vipSetting.isVipPriority());
            // The support flag has no key here, because GetVipSettingsOperation derives it from
            // the presence of "interval" rather than from a setting.
            jsonObject.put("hide_big_photo", vipSetting.isVipNoAds());
            return jsonObject;
        } catch (JSONException ex) {
            // Failures are reported to Crashlytics before null is returned in place of the
            // parameters.
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

}
