/*
 * Loads the profile view history under "hits-history". getJsonParams sends last_tms_unix from the
 * request when present and otherwise no body. buildBundle maps each element of the response's
 * "users" array to a UserHistoryView with its parsed view time and flags, stores the list under
 * "users", and passes last_tms_unix back only when the response had it.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserViewHistoryOperation extends SingleOperation {

    public GetUserViewHistoryOperation() {
        super("hits-history");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            if (getRequest().contains("last_tms_unix")) {
                jsonObject.put("last_tms_unix", getRequest().getLong("last_tms_unix"));

                return jsonObject;
            }
        } catch (JSONException e) {
            return null;
        }

        return null;
    }

    @Override
    protected Bundle buildBundle(Object resultData) throws CustomRequestException {
        Bundle bundle = super.buildBundle(resultData);
        try {
            JSONObject _rootJsonObject = (JSONObject) resultData;
            
            // Long.MAX_VALUE stands for a response without last_tms_unix and is checked again
            // before the final put.
            long lastViewTms = Long.MAX_VALUE;
            if (_rootJsonObject.has("last_tms_unix")) {
                lastViewTms = _rootJsonObject.getLong("last_tms_unix");
            }

            // users is a JSON array here, so entries keep the server's order; no sort is applied.
            JSONArray _jsonObjectUsers = _rootJsonObject.getJSONArray("users");

            ArrayList<UserHistoryView> _jsonViewList = new ArrayList<>();

            int size = _jsonObjectUsers.length();
            for (int i = 0; i < size; i++) {
                JSONObject _jsonObject = (JSONObject) _jsonObjectUsers.get(i);

                UserHistoryView _userHistoryView = new UserHistoryView();
                _userHistoryView.setViewerName(_jsonObject.getString("login"));
                _userHistoryView.setAvatarUrl(_jsonObject.getString("name"));
                _userHistoryView.setThumbnailUrl(_jsonObject.getString("sex"));
                _userHistoryView.setPhotoUrl(_jsonObject.getString("city"));
                if (!_jsonObject.isNull("zodiac")) {
                    _userHistoryView.setDeviceName(_jsonObject.getString("zodiac"));
                }
                _userHistoryView.setVisitCount(_jsonObject.getInt("age"));
                if (!_jsonObject.isNull("avatar_180")) {
                    _userHistoryView.setCoverUrl(_jsonObject.getString("avatar_180"));
                }
                // The raw last_visit string is stored first and then parsed back through
                // getAddress; an unparsable value throws ParseException and ends the loop.
                _userHistoryView.setAddress(_jsonObject.getString("last_visit"));
                Date _date = dateFormat.parse(_userHistoryView.getAddress());
                // View time is kept in milliseconds, as returned by Date.getTime.
                _userHistoryView.setViewTime(_date.getTime());
                List<String> _interestsList = new LinkedList<>();
                // state is optional here; a null or missing state gives an empty list.
                if (!_jsonObject.isNull("state")) {
                    JSONArray _jsonArray = _jsonObject.getJSONArray("state");
                    int _size = _jsonArray.length();
                    for (int j = 0; j < _size; j++) {
                        _interestsList.add(_jsonArray.getString(j));
                    }
                }
                _userHistoryView.setInterests(_interestsList);
                // last_seen is used only when present and non-empty, and is trimmed before
                // storing.
                if (_jsonObject.has("last_seen") && !_jsonObject.getString("last_seen").isEmpty()) {
                    _userHistoryView.setStatus(_jsonObject.getString("last_seen").trim());
                }
                // A null or missing is_online gives false.
                if (_jsonObject.isNull("is_online")) {
                    _userHistoryView.setNewcomer(false);
                } else {
                    _userHistoryView.setNewcomer(_jsonObject.getBoolean("is_online"));
                }
                // Absent moderated or strawberry keys give false; has() keeps getBoolean from
                // throwing on a missing key.
                _userHistoryView.setOnline(_jsonObject.has("moderated") && _jsonObject.getBoolean("moderated"));
                _userHistoryView.setVerified(_jsonObject.has("strawberry") && _jsonObject.getBoolean("strawberry"));
                // The history reads mutual as blocked (its block toggle sends blocked#add/del) and
                // favourite as favourite.
                _userHistoryView.setMutual(_jsonObject.has("is_blocked") && _jsonObject.getBoolean("is_blocked"));
                // is_favorite defaults to false when absent.
                _userHistoryView.setFavorite(_jsonObject.has("is_favorite") && _jsonObject.getBoolean("is_favorite"));
                _jsonViewList.add(_userHistoryView);
            }
            bundle.putParcelableArrayList("users", _jsonViewList);

            // Put after the list, so any failure above loses this value too.
            if (lastViewTms != Long.MAX_VALUE) {
                bundle.putLong("last_tms_unix", lastViewTms);
            }

        } catch (JSONException e) {
        } catch (ParseException e) {
            // JSONException is swallowed silently while ParseException prints its trace; either
            // way neither "users" nor "last_tms_unix" was put, since both puts follow the loop.
            e.printStackTrace();
        }

        return bundle;
    }

}
