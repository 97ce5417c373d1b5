/*
 * Lists the users who liked a photo, through method "whos-like" under "user/photo". The request
 * names the photo owner's login and the photo id, with an optional "last_tms" value. buildBundle
 * turns each element of the "likes" array into a LikedUser and stores the list under "users". Any
 * JSONException is ignored, so the result then lacks "users" entirely.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.LikedUser;
import ru.quavinia.android.operations.SingleOperation;

public class GetPhotoLikesOperation extends SingleOperation {

    public GetPhotoLikesOperation() {
        super("user/photo");
    }

    @Override
    public String getMethod() {
        return "whos-like";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            result = new JSONObject();
            result.put("login", getRequest().getString("login"));
            result.put("photo_id", getRequest().getLong("photo_id"));
            // last_tms is sent only when the request holds it, and it is passed as a string.
            if (getRequest().contains("last_tms")) {
                result.put("last_tms", getRequest().getString("last_tms"));
            }
        } catch (JSONException e) {
            // If put throws JSONException, the method returns null instead of a partial body.
            return null;
        }

        return result;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);

        try {
            JSONObject jResultObj = (JSONObject) response;

            JSONArray jLikesArray = jResultObj.getJSONArray("likes");
            ArrayList<LikedUser> likedUsersList = new ArrayList<>();
            // Each element is cast to JSONObject, so a non-object entry throws ClassCastException
            // rather than JSONException.
            for (int i = 0, count = jLikesArray.length(); i != count; ++i) {
                JSONObject jUserObj = (JSONObject) jLikesArray.get(i);
                LikedUser user = new LikedUser();
                // Each setter gets the value of the key named in its call, not a key matching its
                // own name; for example, setPhotoUrl receives "name" and setCity receives "sex".
                // All of these keys are required.
                user.setNickname(jUserObj.getString("login"));
                user.setPhotoUrl(jUserObj.getString("name"));
                user.setCity(jUserObj.getString("sex"));
                user.setBirthday(jUserObj.getString("city_name"));
                user.setLocation(jUserObj.getString("zodiac"));
                user.setAge(jUserObj.getInt("age"));
                // isNull is true both for a missing key and for JSON null, so in either case the
                // status stays unset.
                if (!jUserObj.isNull("avatar_180"))
                    user.setStatus(jUserObj.getString("avatar_180"));
                user.setBio(jUserObj.getString("tms"));
                // A missing "moderated" or "strawberry" key gives false instead of throwing.
                user.setOnline(jUserObj.has("moderated") && jUserObj.getBoolean("moderated"));
                user.setVerified(jUserObj.has("strawberry") && jUserObj.getBoolean("strawberry"));

                // "state" is required and its strings are kept in array order; an empty array
                // gives an empty list.
                JSONArray interestsArray = jUserObj.getJSONArray("state");
                List<String> interests = new LinkedList<>();
                for (int k = 0, count2 = interestsArray.length(); k != count2; ++k) {
                    interests.add(interestsArray.getString(k));
                }

                user.setInterests(interests);

                likedUsersList.add(user);
            }

            // The list is stored only after every user parses, so one bad entry drops the whole
            // list.
            bundle.putParcelableArrayList("users", likedUsersList);

        } catch (JSONException e) {
        }

        // If parsing failed, the bundle is returned as the base class built it.
        return bundle;
    }
}
