/*
 * Saves the user's interests under "user/profile" with method "save-interest": the request's
 * interests string, joined with "___", is split into a JSON array and sent together with the
 * login.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SaveUserInterestsOperation extends SingleOperation {

    public SaveUserInterestsOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "save-interest";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            String interests = getRequest().getString("interests");
            final JSONArray _interestsJsonArray = new JSONArray();
            // Example: "music___travel" becomes ["music","travel"]; split drops trailing
            // separators, so "music___" gives ["music"], and an empty string yields one empty
            // element.
            String[] _interestsList = interests.split("___");
            for (String s : _interestsList) {
                _interestsJsonArray.put(s);
            }

            jsonObject.put("interests", _interestsJsonArray);
            jsonObject.put("login", getRequest().getString("login"));

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
