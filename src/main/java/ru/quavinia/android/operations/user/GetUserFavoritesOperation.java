/*
 * Fetches the favorites list under "favorites", optionally paged and filtered. getJsonParams
 * forwards page, ps_page and an optional filter string only when a page is given. buildBundle
 * converts every entry of the response's "users" object into a FavoriteUser and stores the list
 * under "users".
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

import ru.quavinia.android.object.FavoriteUser;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.JsonHelper;

public class GetUserFavoritesOperation extends SingleOperation {

    private final static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");

    public GetUserFavoritesOperation() {
        super("favorites");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            if (getRequest().contains("page")) {
                jsonObject.put("page", getRequest().getInt("page"));
                jsonObject.put("ps_page", getRequest().getInt("ps_page"));
                // filter is considered only inside the page branch, so a filter without a page is
                // not sent.
                if (getRequest().contains("filter")) {
                    jsonObject.put("filter", getRequest().getString("filter"));
                }
            }

            // No page means an empty object, which is returned as null.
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
            // Entries come from a keyed object via keys(); the keys serve only to reach each
            // entry.
            JSONObject _jsonObjectUsers = _rootJsonObject.getJSONObject("users");

            ArrayList<FavoriteUser> _favoriteUsers = new ArrayList<>();

            Iterator<String> _keys = _jsonObjectUsers.keys();
            while (_keys.hasNext()) {
                String _key = _keys.next();

                FavoriteUser _favoriteUser = new FavoriteUser();

                JSONObject _jsonObject = (JSONObject) _jsonObjectUsers.get(_key);

                _favoriteUser.setName(_jsonObject.getString("login"));
                _favoriteUser.setAvatarUrl(_jsonObject.getString("name"));
                _favoriteUser.setAvatarLargeUrl(_jsonObject.getString("sex"));
                _favoriteUser.setStatus(_jsonObject.getString("city"));
                // A missing or null is_online gives false.
                if (_jsonObject.isNull("is_online")) {
                    _favoriteUser.setBlocked(false);
                } else {
                    _favoriteUser.setBlocked(_jsonObject.getBoolean("is_online"));
                }
                // zodiac and avatar_180 are optional; isNull covers both a missing key and a JSON
                // null, and the setter is then skipped.
                if (!_jsonObject.isNull("zodiac")) {
                    _favoriteUser.setCity(_jsonObject.getString("zodiac"));
                }
                _favoriteUser.setAge(_jsonObject.getInt("age"));
                if (!_jsonObject.isNull("avatar_180")) {
                    _favoriteUser.setCountry(_jsonObject.getString("avatar_180"));
                }
                // Unlike the blocked list, last_seen is taken here whenever non-null, an empty
                // string included.
                if (!_jsonObject.isNull("last_seen")) {
                    _favoriteUser.setLastVisit(_jsonObject.getString("last_seen"));
                }
                // A missing or null state leaves the groups list empty, never null.
                List<String> _groupsList = new LinkedList<>();
                if (!_jsonObject.isNull("state")) {
                    JSONArray _jsonArray = _jsonObject.getJSONArray("state");
                    int size = _jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        _groupsList.add(_jsonArray.getString(i));
                    }
                }
                _favoriteUser.setGroups(_groupsList);
                // The moderated and strawberry flags default to false when their key is absent.
                _favoriteUser.setVerified(_jsonObject.has("moderated") && _jsonObject.getBoolean("moderated"));
                _favoriteUser.setOnline(_jsonObject.has("strawberry") && _jsonObject.getBoolean("strawberry"));
                _favoriteUsers.add(_favoriteUser);
            }
            // Put only after every entry parses; a JSONException in any required field (login,
            // name, sex, city, age) drops the whole list.
            bundle.putParcelableArrayList("users", _favoriteUsers);
        } catch (JSONException e) {
        }

        return bundle;
    }

}
