/*
 * Loads the guests page under "guests" and turns the response into several bundle entries: the
 * server's last_tms_unix, a list of Guest objects sorted newest visit first, the oldest visit time
 * in seconds as last_view_tms, a GuestsCounter with day, week and month hits, and a list of
 * per-source GuestsSource totals. getJsonParams forwards last_tms_unix from the request when
 * present. buildBundle puts these entries in that order, so a parse failure partway keeps only
 * those already put. GuestComparator supplies the sort order.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.Guest;
import ru.quavinia.android.object.GuestsCounter;
import ru.quavinia.android.object.GuestsSource;
import ru.quavinia.android.operations.SingleOperation;

public class GetUserGuestsOperation extends SingleOperation {

    public GetUserGuestsOperation() {
        super("guests");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            // Without last_tms_unix in the request there is no body and null is returned; with it,
            // the value is sent as a long.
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

            // Required: a response without last_tms_unix throws before anything else is added,
            // leaving only what the superclass put.
            Long lastViewTms = _rootJsonObject.getLong("last_tms_unix");
            bundle.putLong("last_tms_unix", lastViewTms);

            JSONArray _jsonObjectUsers = _rootJsonObject.getJSONArray("guests");
            ArrayList<Guest> guests = new ArrayList<>();

            int size = _jsonObjectUsers.length();
            // Long.MIN_VALUE marks that no guest has been seen; it survives the loop only when the
            // guests array is empty.
            long _lastTms = Long.MIN_VALUE;
            for (int i = 0; i < size; i++) {
                JSONObject _jsonObject = (JSONObject) _jsonObjectUsers.get(i);

                Guest _guest = new Guest();

                _guest.setNickname(_jsonObject.getString("login"));
                _guest.setPhotoUrl(_jsonObject.getString("name"));
                _guest.setCity(_jsonObject.getString("sex"));
                _guest.setBirthday(_jsonObject.getString("city"));
                if (!_jsonObject.isNull("zodiac")) {
                    _guest.setLocation(_jsonObject.getString("zodiac"));
                }
                _guest.setAge(_jsonObject.getInt("age"));
                if (!_jsonObject.isNull("avatar_180")) {
                    _guest.setStatus(_jsonObject.getString("avatar_180"));
                }
                _guest.setOccupation(_jsonObject.getString("source_name"));
                _guest.setMaritalStatus(_jsonObject.getString("last_seen"));
                String _lastTmsStr = _jsonObject.getString("last_tms");
                _guest.setEducation(_lastTmsStr);
                // dateFormat is inherited; a string it cannot parse throws ParseException, caught
                // below, which also drops the guests list, counter and sources.
                Date _date = dateFormat.parse(_lastTmsStr);
                // The first guest seeds the minimum, since the sentinel would otherwise win;
                // visits parsed to 5000 ms and 3000 ms give 5, then min(3, 5) = 3 seconds.
                if (i == 0) {
                    _lastTms = _date.getTime() / 1000L;
                } else {
                    _lastTms = Math.min(_date.getTime() / 1000L, _lastTms);
                }
                // The visit keeps millisecond precision for sorting, while _lastTms is in whole
                // seconds.
                _guest.setLastVisit(_date.getTime());
                if (_jsonObject.isNull("is_online")) {
                    _guest.setPremium(false);
                } else {
                    _guest.setPremium(_jsonObject.getBoolean("is_online"));
                }
                if (_jsonObject.isNull("is_favorite")) {
                    _guest.setHidden(false);
                } else {
                    _guest.setHidden(_jsonObject.getBoolean("is_favorite"));
                }
                // is_blocked is optional; absent or null both give false.
                if (_jsonObject.has("is_blocked") && !_jsonObject.isNull("is_blocked")) {
                    _guest.setBlocked(_jsonObject.getBoolean("is_blocked"));
                } else {
                    _guest.setBlocked(false);
                }
                // Unlike the other lists in these operations, state is required here: a missing or
                // null state throws and ends parsing.
                JSONArray _jsonArray = _jsonObject.getJSONArray("state");
                List<String> _interestsList = new LinkedList<>();
                int _size = _jsonArray.length();
                for (int j = 0; j < _size; j++) {
                    _interestsList.add(_jsonArray.getString(j));
                }
                _guest.setInterests(_interestsList);
                _guest.setOnline(_jsonObject.has("moderated") && _jsonObject.getBoolean("moderated") ? true : false);
                _guest.setVerified(_jsonObject.has("strawberry") && _jsonObject.getBoolean("strawberry") ? true : false);
                guests.add(_guest);
            }

            // Sorting runs after all guests are built, so the array order from the server does not
            // affect the result.
            Collections.sort(guests, new GuestComparator());

            bundle.putParcelableArrayList("guests", guests);

            // last_view_tms
            if (_lastTms != Long.MIN_VALUE) {
                // Skipped for an empty guests array, so the bundle then has no last_view_tms.
                bundle.putLong("last_view_tms", _lastTms);
            }

            // counter
            GuestsCounter counter = new GuestsCounter();
            // hits_day, hits_week and hits_month are required; missing any one leaves out both the
            // counter and the sources.
            counter.setHitsDay(_rootJsonObject.getInt("hits_day"));
            counter.setHitsWeek(_rootJsonObject.getInt("hits_week"));
            counter.setHitsMonth(_rootJsonObject.getInt("hits_month"));

            bundle.putParcelable("counter", counter);

            // sources
            ArrayList<GuestsSource> _ratingTotalsArrayList = new ArrayList<>();
            // totals is optional; without it an empty sources list is still put.
            if (_rootJsonObject.has("totals")) {
                JSONArray _totalsJsonArray = _rootJsonObject.getJSONArray("totals");

                int _size = _totalsJsonArray.length();
                for (int i = 0; i < _size; i++) {
                    final JSONObject _jsonObjectTotals = _totalsJsonArray.getJSONObject(i);
                    final GuestsSource _GuestsSource = new GuestsSource();
                    // Every totals entry must carry source_name, cnt, cnt_day, cnt_week and
                    // cnt_month, or the exception drops the sources list.
                    _GuestsSource.setSourceName(_jsonObjectTotals.getString("source_name"));
                    _GuestsSource.setViewCount(_jsonObjectTotals.getInt("cnt"));
                    _GuestsSource.setVisitCount(_jsonObjectTotals.getInt("cnt_day"));
                    _GuestsSource.setLikeCount(_jsonObjectTotals.getInt("cnt_week"));
                    _GuestsSource.setTotalCount(_jsonObjectTotals.getInt("cnt_month"));
                    _ratingTotalsArrayList.add(_GuestsSource);
                }
            }
            bundle.putParcelableArrayList("sources", _ratingTotalsArrayList);
        } catch (JSONException | ParseException e) {
        }

        return bundle;
    }

    /**
     * Orders guests by last visit time, newest first: for visits at 2000 and 1000 ms, compareTo
     * gives 1, negated to -1, so 2000 sorts ahead.
     */
    private static class GuestComparator implements Comparator<Guest> {

        @Override
        public int compare(Guest lhs, Guest rhs) {
            Long _lLong = lhs.getLastVisit();
            Long _rLong = rhs.getLastVisit();

            // Long.compareTo returns -1, 0 or 1, so negating it reverses the order without
            // overflow.
            return -_lLong.compareTo(_rLong);
        }
    }

}
