/*
 * Fetches a user's profile from the user/info endpoint and turns the uinfo object of the reply
 * into a Parcelable User stored in the bundle under user. The request's login and optional my flag
 * go into the call. The same my flag later decides which subclass parseUser builds: UserCommon
 * when my is present and false, and UserOwner otherwise, including when my is absent. Any
 * JSONException while parsing becomes an APIException.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.User;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.JsonHelper;

public final class UserInfoOperation extends SingleOperation {

    public UserInfoOperation() {
        super("user/info");
    }

    /**
     * Reads optional fields leniently, leaving null, 0 or false when a key is missing. Required
     * fields such as city_id, region_id, country_id, login, name, age and sex throw JSONException,
     * which buildBundle turns into an APIException.
     */
    private User parseUser(JSONObject json) throws JSONException {
        String country = null;
        try { country = json.getString("country");} catch (JSONException ignore) { }
        String region = null;
        try { region = json.getString("region");} catch (JSONException ignore) { }
        String city = null;
        try { city = json.getString("city");} catch (JSONException ignore) { }
        String metro = null;
        try { metro = json.getString("metro");} catch (JSONException ignore) { }

        String zodiac = null;
        try { zodiac = json.has("zodiac") ? json.getString("zodiac") : null;} catch (JSONException ignore) { }
        String birth = null;
        try { birth = json.getString("birth");} catch (JSONException ignore) { }
        // optBoolean yields false both when the key is absent and when its value cannot be read as
        // a boolean.
        boolean isVip  = json.optBoolean("is_vip", false);
        boolean isVipNoHidden  = json.optBoolean("is_vip_no_hidden", false);
        int photosCount = 0;
        try { photosCount = json.getInt("photos_count"); } catch (JSONException ignore) { }
        String interestAge = null;
        try { interestAge = json.getString("interest_age"); } catch (JSONException ignore) { }
        // An empty interest_age is changed to null, so an empty value and a missing one look the
        // same.
        if (TextUtils.isEmpty(interestAge)) {
            interestAge = null;
        }

        // A missing or non-array interest leaves the list empty; an unreadable element partway
        // through keeps the items read before it.
        ArrayList<String> interest = new ArrayList<String>();
        try {
            JSONArray ja = json.getJSONArray("interest");
            int cnt = ja.length();
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    interest.add(ja.getString(i));
                }
            }
        } catch (JSONException ignore) {}

        int cityId = json.getInt("city_id");
        int regionId = json.getInt("region_id");
        int countryId = json.getInt("country_id");

        // Each flag is true only when the key exists and holds true. A present value that is
        // neither a boolean nor the string true or false throws JSONException.
        boolean in_search = (json.has("in_search") && json.getBoolean("in_search"))? true : false;
        boolean is_blocked = (json.has("is_blocked") && json.getBoolean("is_blocked"))? true : false;
        boolean is_favorite = (json.has("is_favorite") && json.getBoolean("is_favorite"))? true : false;
        boolean is_notify_online = (json.has("is_notify_online") && json.getBoolean("is_notify_online"))? true : false;
        boolean moderated = json.has("moderated") && json.getBoolean("moderated");
        boolean strawberry = json.has("strawberry") && json.getBoolean("strawberry");
        boolean invisible = json.has("is_invisible") && json.getBoolean("is_invisible");

        // avatar_540 is null when the key is absent or JSON null.
        String avatar540 = json.has("avatar_540") && !json.isNull("avatar_540") ?json.getString("avatar_540"):null ;

        // Only an explicit my=false in the request builds a UserCommon; when my is true or absent,
        // the owner branch runs.
        if (getRequest().contains("my") && !getRequest().getBoolean("my")) {
            String lastSeen = getStringOrBlank(json, "last_seen");
            boolean isOnline = false;
            try {
                isOnline = json.getBoolean("is_online");
            } catch (JSONException e) {
            }


            String lastSeenType = getStringOrBlank(json, "last_seen_type");
            try {
                isOnline = json.getBoolean("is_online");
            } catch (JSONException e) {
            }


            // The avatar id is a boxed Long that is null when the key is missing or JSON null. age
            // is narrowed to short, so a value outside the short range wraps around.
            return new UserCommon(
                    json.getString("login"),
                    json.getString("name"),
                    (short)json.getInt("age"),
                    json.getString("sex"),
                    isOnline,
                    lastSeen,
                    lastSeenType,
                    (json.has("avatar") && !json.isNull("avatar") ? json.getLong("avatar") : null),
                    (json.has("avatar_100") ? json.getString("avatar_100") : null),
                    (json.has("avatar_180") ? json.getString("avatar_180") : null),
                    country, region, city,
                    metro, zodiac, birth,
                    isVip, photosCount,
                    interest, interestAge, is_blocked, is_favorite, is_notify_online, moderated, strawberry, cityId, regionId, countryId, avatar540);

        } else {
            // money defaults to 0 when the key is missing or not an integer.
            int money = 0;
            try { money = json.getInt("money"); } catch (JSONException ignore) { }

            // userStates stays an empty list when states is missing or not an array.
            ArrayList<String> userStates = new ArrayList<String>();
            try {
                JSONArray ja = json.getJSONArray("states");
                userStates = JsonHelper.toStringList(ja);
            } catch (JSONException ignore) {}

            boolean isRecommendUp = json.has("recommend_up") && json.getBoolean("recommend_up");
            boolean isRecommendExtendVIP = json.has("recommend_extend_vip") && json.getBoolean("recommend_extend_vip");

            // With no lang_code in the reply, the language stored in AppPreferences is used
            // instead.
            String langCode = json.has("lang_code")? json.getString("lang_code") : AppPreferences.getInstance().getLanguage();

            // rating defaults to 1 when absent; -1 and the two nulls are passed as constants for
            // the matching constructor slots.
            return new UserOwner(
                    json.getString("login"),
                    json.getString("name"),
                    (short)json.getInt("age"),
                    json.getString("sex"),
                    (json.has("avatar") && !json.isNull("avatar") ? json.getLong("avatar") : null),
                    (json.has("avatar_100") ? json.getString("avatar_100") : null),
                    (json.has("avatar_180") ? json.getString("avatar_180") : null),
                    country, region, city,
                    metro, zodiac, birth,
                    isVip, isVipNoHidden, photosCount, (json.has("rating") ? json.getInt("rating") : 1),
                    money, interest, interestAge,
                    userStates, is_blocked, is_favorite, is_notify_online, isRecommendUp, isRecommendExtendVIP, moderated, strawberry, cityId, regionId, countryId, avatar540, invisible, in_search, -1, null, null, langCode);
        }

    }

    /**
     * Returns null for the array parameters, so the request parameters are those built by
     * getJsonParams.
     */
    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("login", getRequest().getString("login"));
            // my is forwarded only when the caller set it; otherwise the body has no my key, and
            // parseUser takes the owner branch.
            if (getRequest().contains("my")) {
                json.put("my", getRequest().getBoolean("my"));
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            // A missing uinfo object or any JSONException from parseUser is logged and rethrown as
            // APIException with code 0, so no partially filled bundle is returned.
            JSONObject json = (JSONObject) result;
            json = json.getJSONObject("uinfo");
            User user = parseUser(json);
            bundle.putParcelable("user", user);
            return bundle;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
