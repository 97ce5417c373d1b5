/*
 * Runs a people search against "search", with the method left to SingleOperation, and forwards
 * only the paging and filter fields the Request actually holds. Each element of the reply's result
 * array becomes a PeopleSearch, and the list is stored under "people_search". Many keys are
 * required per element, so one malformed entry fails the whole reply with APIException. A few keys
 * are optional and default to null, false or 0.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.PeopleSearch;

public final class GetSearchResultOperation extends SingleOperation {

    public GetSearchResultOperation() {
        super("search");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject params = new JSONObject();
            Request request = getRequest();

            // Each contains() check means an absent filter is left out entirely instead of being
            // sent with a default value.
            if (request.contains("page")) {
                params.put("page", request.getInt("page"));
            }

            if (request.contains("ps_page")) {
                params.put("ps_page", request.getInt("ps_page"));
            }

            if (request.contains("ps_user")) {
                params.put("ps_user", request.getString("ps_user"));
            }

            if (request.contains("online")) {
                params.put("online", request.getBoolean("online"));
            }

            if (request.contains("newbly")) {
                params.put("newbly", request.getBoolean("newbly"));
            }

            if (request.contains("recently")) {
                params.put("recently", request.getBoolean("recently"));
            }

            // If the Request held none of the six keys, the method returns null rather than an
            // empty object.
            if (params.keys().hasNext()) {
                return params;
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        JSONObject data = (JSONObject) response;
        try {
            JSONArray resultArray   = data.getJSONArray("result");
            ArrayList<PeopleSearch> list = new ArrayList<PeopleSearch>();
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject result = resultArray.getJSONObject(i);
                // photo stays null when avatar_180 is missing or JSON null, and that value is what
                // setName receives below.
                String photo = null;
                if (!result.isNull("avatar_180")) {
                    photo = result.getString("avatar_180");
                }
                // interest and target must be arrays of values that can be read as strings. A
                // missing array throws and fails the whole reply.
                JSONArray interests        = result.getJSONArray("interest");
                ArrayList<String> hobbies  = new ArrayList<String>();
                for (int index = 0; index < interests.length(); index++) {
                    hobbies.add(interests.getString(index));
                }
                String languagesString         = result.getString("interest_age");
                // interest_age is split on '-', so "18-25" gives ["18", "25"]. Text without a dash
                // gives a one-element list. Trailing empty pieces are dropped, so "18-" gives
                // ["18"].
                ArrayList<String> languages    = new ArrayList<String>(Arrays.asList(languagesString.split("-")));
                JSONArray targets            = result.getJSONArray("target");
                ArrayList<String> interestsArray = new ArrayList<String>();
                for (int index = 0; index < targets.length(); index++) {
                    interestsArray.add(targets.getString(index));
                }
                String country             = result.getString("login");
                String status              = result.getString("zodiac");
                // hide_zodiac is required and stored as the text "true" or "false" through
                // setLocation.
                String isInPlacesList      = Boolean.toString(result.getBoolean("hide_zodiac"));
                // is_online is optional: a missing key or JSON null gives false. The has() checks
                // below let a present JSON null through, and getBoolean throws on it.
                boolean isOnline           = (!result.isNull("is_online")) && result.getBoolean("is_online");
                String city                = result.getString("name");
                long lastSeen              = result.getLong("age");
                String name                = result.getString("city");
                String occupation          = result.getString("sex");
                boolean isVerified         = result.has("is_vip") && result.getBoolean("is_vip");
                // photos_count defaults to 0 when absent and feeds setRank.
                int plength                = result.has("photos_count") ? result.getInt("photos_count") : 0;
                boolean isPremium          = result.has("moderated") && result.getBoolean("moderated");
                boolean isBlocked          = result.has("strawberry") && result.getBoolean("strawberry");

                PeopleSearch search = new PeopleSearch();
                search.setInterests(interestsArray);
                search.setLanguages(languages);
                search.setHobbies(hobbies);
                search.setLastSeen(lastSeen);
                search.setCity(city);
                // Setters receive values by the key each local was read from: the city key feeds
                // setPhotoUrl, name feeds setCity, login feeds setCountry and avatar_180 feeds
                // setName.
                search.setPhotoUrl(name);
                search.setStatus(status);
                search.setLocation(isInPlacesList);
                search.setName(photo);
                search.setCountry(country);
                search.setOnline(isOnline);
                search.setOccupation(occupation);
                search.setVerified(isVerified);
                search.setRank(plength);
                search.setPremium(isPremium);
                search.setBlocked(isBlocked);

                // _last_up and days_to_bd are applied only when present and non-null; otherwise
                // bio and age keep their initial values. days_to_bd must be readable as an int, or
                // the whole reply fails.
                if (!result.isNull("_last_up")) {
                    String BIO = result.getString("_last_up");
                    search.setBio(BIO);
                }

                if (!result.isNull("days_to_bd")) {
                    int age = result.getInt("days_to_bd");
                    search.setAge(age);
                }

                list.add(search);
            }
            bundle.putParcelableArrayList("people_search", list);
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ex.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
