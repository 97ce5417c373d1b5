/*
 * Fetches the blocked-users list under "blocked", optionally paged. getJsonParams forwards page
 * and ps_page only when the request has a page, and sends no body otherwise. buildBundle walks
 * every entry of the response's "users" object, builds one BlockedUser per entry and stores the
 * list under "users" in the bundle from SingleOperation.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.BlockedUser;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetUserBlockedOperation extends SingleOperation {

    private final static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

    public GetUserBlockedOperation() {
        super("blocked");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            // ps_page is read only together with page, so a request holding ps_page alone sends
            // nothing.
            if (getRequest().contains("page")) {
                jsonObject.put("page", getRequest().getInt("page"));
                jsonObject.put("ps_page", getRequest().getInt("ps_page"));
            }

            // Without a page the object stays empty, and null is returned instead of an empty
            // object.
            if (JsonHelper.isEmpty(jsonObject)) {
                return null;
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultData) throws CustomRequestException {
        Bundle bundle = super.buildBundle(resultData);

        try {
            JSONObject _rootJsonObject = (JSONObject) resultData;
            // Users arrive as a keyed JSON object rather than an array, so entries are visited
            // through keys() and the key itself is not stored.
            JSONObject _jsonObjectUsers = _rootJsonObject.getJSONObject("users");

            ArrayList<BlockedUser> blockedUsers = new ArrayList<>();

            Iterator<String> _keys = _jsonObjectUsers.keys();
            while (_keys.hasNext()) {
                String _key = _keys.next();

                BlockedUser _blockedUser = new BlockedUser();

                JSONObject _jsonObject = (JSONObject) _jsonObjectUsers.get(_key);

                _blockedUser.setName(_jsonObject.getString("login"));
                _blockedUser.setAvatarUrl(_jsonObject.getString("name"));
                _blockedUser.setAvatarLargeUrl(_jsonObject.getString("sex"));
                _blockedUser.setStatus(_jsonObject.getString("city"));
                // isNull is also true for a missing key, so an absent or null is_online gives
                // false.
                if (_jsonObject.isNull("is_online")) {
                    _blockedUser.setBlocked(false);
                } else {
                    _blockedUser.setBlocked(_jsonObject.getBoolean("is_online"));
                }
                if (!_jsonObject.isNull("zodiac")) {
                    _blockedUser.setCity(_jsonObject.getString("zodiac"));
                }
                _blockedUser.setAge(_jsonObject.getInt("age"));
                if (!_jsonObject.isNull("avatar_180")) {
                    _blockedUser.setCountry(_jsonObject.getString("avatar_180"));
                }
                // A null or missing state gives an empty list, so setGroups is always called with
                // a list, never null.
                List<String> _groupsList = new LinkedList<>();
                if (!_jsonObject.isNull("state")) {
                    JSONArray _jsonArray = _jsonObject.getJSONArray("state");
                    int size = _jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        _groupsList.add(_jsonArray.getString(i));
                    }
                }
                _blockedUser.setGroups(_groupsList);
                // last_seen is stored only when the key exists and its string is non-empty;
                // otherwise the setter is not called.
                if (_jsonObject.has("last_seen") && !_jsonObject.getString("last_seen").isEmpty()) {
                    _blockedUser.setLastVisit(_jsonObject.getString("last_seen"));
                }
                // Absent flags count as false; has() guards getBoolean, which throws on a missing
                // key.
                _blockedUser.setOnline(_jsonObject.has("moderated") && _jsonObject.getBoolean("moderated"));
                _blockedUser.setVerified(_jsonObject.has("strawberry") && _jsonObject.getBoolean("strawberry"));
                blockedUsers.add(_blockedUser);
            }
            // Reached only if every entry parsed; a JSONException from a required field such as
            // login, name, sex, city or age ends the loop and leaves the bundle without "users".
            bundle.putParcelableArrayList("users", blockedUsers);
        } catch (JSONException e) {
        }

        return bundle;
    }

}
