/*
 * Fetches stored search settings ("search" with method "get-settings"). It maps the reply's
 * settings object, geo_names object and interests array into one SearchSettings parcelable under
 * "search_settings_additional", and adds two top-level flags as booleans. Most settings fields use
 * optString, so an absent key gives an empty string. A few fields are set only when present and
 * non-blank, and the ages fall back to fixed defaults. A missing settings object or interests
 * array, among other type mismatches, aborts the parse with APIException.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.model.search.settings.Interest;
import ru.quavinia.android.object.SearchSettings;

/**
 * Search parameters retrieval operation
 */
public class GetSearchParametersOperation extends SingleOperation {

    public GetSearchParametersOperation() {
        super("search");
    }

    @Override
    public String getMethod() {
        return "get-settings";
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        try {
            JSONObject object = (JSONObject)response;
            JSONObject settingsObject = object.getJSONObject("settings");
            SearchSettings settings = new SearchSettings();

            // Values reach the setters by key, not by setter name. For example, a_addiction_drink
            // feeds setCountry and a_addiction_drug feeds setCity.
            settings.setCountry(settingsObject.optString("a_addiction_drink"));
            settings.setCity(settingsObject.optString("a_addiction_drug"));
            settings.setDistrict(settingsObject.optString("a_addiction_gambling"));
            settings.setLanguage(settingsObject.optString("a_addiction_smoking"));

            // parseInt throws on the "" that optString gives for an absent age_from, on "null",
            // and on any non-integer text, so the catch supplies 18. age_to likewise defaults to
            // 80. Example: "25" gives 25, while "25.5" gives 18.
            try {
                settings.setAgeFrom(Integer.parseInt(settingsObject.optString("age_from")));
            } catch (Exception ignored) {
                settings.setAgeFrom(18);
            }

            try {
                settings.setAgeTo(Integer.parseInt(settingsObject.optString("age_to")));
            } catch (Exception ignored) {
                settings.setAgeTo(80);
            }

            settings.setBodyType(settingsObject.optString("height_from"));
            settings.setEducation(settingsObject.optString("height_to"));
            settings.setMaritalStatus(settingsObject.optString("howshow", ""));
            settings.setChildren(settingsObject.optString("iam"));
            settings.setSmoking(settingsObject.optString("interest"));
            settings.setDrinking(settingsObject.optString("nearme_lat"));
            settings.setReligion(settingsObject.optString("nearme_lng"));
            settings.setIncome(settingsObject.optString("nmoney"));
            settings.setLookingFor(settingsObject.optString("place_city"));
            settings.setRelation(settingsObject.optString("place_country"));
            settings.setGoal(settingsObject.optString("place_metro"));
            settings.setRegion(settingsObject.optString("place_region"));
            settings.setSortBy(settingsObject.optString("starget"));
            // optInt with fallback 0 also converts numeric text such as "20" to 20; non-numeric
            // text gives 0.
            settings.setOffset(settingsObject.optInt("users_per_page", 0));
            settings.setNickname(settingsObject.optString("weight_from"));
            settings.setSortOrder(settingsObject.optString("weight_to"));
            settings.setEmployment(settingsObject.optString("target"));
            settings.setZodiac(settingsObject.optString("tfinance"));
            settings.setHairColor(settingsObject.optString("tmonth"));
            settings.setEyeColor(settingsObject.optString("ttarget"));
            settings.setMeetingPlace(settingsObject.optString("with_photos"));
            // The whole settings object is kept as its JSON text, so keys not mapped above are
            // kept too.
            settings.setPurpose(settingsObject.toString());

            // isNull is true for a missing key or a JSON null, so the getString below is not
            // reached for absent values. Blank text leaves the setter uncalled and the field at
            // its initial value; the next two blocks follow the same rule.
            if (!settingsObject.isNull("online")) {
                String onlineValue = settingsObject.getString("online");
                if (!TextUtils.isEmpty(onlineValue.trim())) {
                    settings.setOnlineStatus(onlineValue);
                }
            }

            if (!settingsObject.isNull("newbly")) {
                String newbieValue = settingsObject.getString("newbly");
                if (!TextUtils.isEmpty(newbieValue.trim())) {
                    settings.setNewbies(newbieValue);
                }
            }

            if (!settingsObject.isNull("recently")) {
                String avaliableAfter = settingsObject.getString("recently");
                if (!TextUtils.isEmpty(avaliableAfter.trim())) {
                    settings.setRecentlyActive(avaliableAfter);
                }
            }

            if (!settingsObject.isNull("by_interest")) {
                String interest = settingsObject.getString("by_interest");
                // Unlike the three blocks above, a present by_interest always calls setDirty: true
                // for non-blank text, false for blank. A missing or null key leaves dirty
                // untouched.
                settings.setDirty(!TextUtils.isEmpty(interest.trim()));
            }

            // getString throws if "birthday" holds a value that is not a string or number. Because
            // of the isNull() check, a missing or null key just gives false.
            settings.setFilterEnabled(!settingsObject.isNull("birthday") && !TextUtils.isEmpty(settingsObject.getString("birthday")));
            settings.setSearchText(settingsObject.optString("hiv"));
            // user_is_vip is read from the top-level reply, not from settings. has() is true for
            // an explicit JSON null, and getBoolean throws on it, which aborts the parse.
            settings.setPhotoOnly(object.has("user_is_vip") && object.getBoolean("user_is_vip"));

            // geo_names is optional, but if present and not null it must be an object, or the
            // whole parse fails. Each of its three names is applied only when non-blank.
            if (!object.isNull("geo_names")) {
                JSONObject geoNames = object.getJSONObject("geo_names");

                if (!geoNames.isNull("city_name")) {
                    String city = geoNames.getString("city_name");
                    if (!TextUtils.isEmpty(city.trim())) {
                        settings.setKeyword(city);
                    }
                }

                if (!geoNames.isNull("region_name")) {
                    String region = geoNames.getString("region_name");
                    if (!TextUtils.isEmpty(region.trim())) {
                        settings.setNationality(region);
                    }
                }

                if (!geoNames.isNull("country_name")) {
                    String country = geoNames.getString("country_name");
                    if (!TextUtils.isEmpty(country.trim())) {
                        settings.setOrientation(country);
                    }
                }
            }

            List<Interest> interestList = new ArrayList<Interest>();
            // interests is required at the top level: getJSONArray throws if it is absent, and the
            // APIException below is raised.
            JSONArray interestsArray = object.getJSONArray("interests");

            for (int i = 0; i < interestsArray.length(); i++) {
                // A malformed entry, for example one without interest_id, is printed and skipped.
                // The list can then be shorter than the array without the parse failing.
                try {
                    JSONObject interestJson = interestsArray.getJSONObject(i);

                    String type = interestJson.getString("interest_type");
                    String name = interestJson.getString("interest");
                    String id = interestJson.getString("interest_id");

                    interestList.add(new Interest(type, name, id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            settings.setInterests(interestList);
            // has() plus optBoolean gives false for a missing key and for any value optBoolean
            // can't read as a boolean.
            bundle.putBoolean("user_is_achtung", object.has("user_is_achtung") && object.optBoolean("user_is_achtung"));
            bundle.putBoolean("show_hiv_search", object.has("show_hiv_search") && object.optBoolean("show_hiv_search"));
            bundle.putParcelable("search_settings_additional", settings);
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ex.printStackTrace();
            // Any JSONException not handled by an inner catch is reported as APIException with
            // code 0, so no partial settings reach the bundle.
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
