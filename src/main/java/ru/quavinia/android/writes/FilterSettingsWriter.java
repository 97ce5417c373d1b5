/*
 * Turns a FilterSetting into a flat JSONObject: eleven getter values go straight under fixed keys,
 * then three int values pass through putIntOrEmpty before the object is returned.
 */
package ru.quavinia.android.writes;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FilterSetting;

public class FilterSettingsWriter {

    // A value of -1 means "not set" and is sent as an empty string
    private static void putIntOrEmpty(JSONObject json, String key, int num) throws JSONException {
        if (num == -1) {
            json.put(key, "");
        } else {
            json.put(key, num);
        }
    }

    public JSONObject toJson(FilterSetting filterSetting) throws JSONException {
        // JSONObject.put returns the same object, so the chain fills one instance.
        JSONObject json = new JSONObject()
                .put("sex_b", filterSetting.isOnlineOnly())
                .put("sex_g", filterSetting.isWithPhoto())
                .put("searched_b", filterSetting.isNewOnly())
                .put("searched_g", filterSetting.isVerifiedOnly())
                .put("with_photo", filterSetting.isHidden())
                .put("after_gift", filterSetting.isNotifications())
                .put("age_from", filterSetting.getMinAge())
                .put("age_to", filterSetting.getMaxAge())
                .put("after_sympathy", filterSetting.isShowOnMap())
                .put("block_comments", filterSetting.isPremium());

        // For example, getSortType() returning -1 yields "place_city": "", while 5 yields 5; any
        // other negative value is sent as a number.
        putIntOrEmpty(json, "place_city", filterSetting.getSortType());
        putIntOrEmpty(json, "place_region", filterSetting.getMaxDistance());
        putIntOrEmpty(json, "place_country", filterSetting.getMinDistance());

        // A new object is built on each call, so callers may change it freely.
        return json;
    }

}
