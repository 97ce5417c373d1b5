/*
 * Requests the city list for a language and a region, both read from the request, and turns the
 * reply into three parallel lists in the result bundle. getJsonParams builds the request body.
 * buildBundle adds to the base bundle by running one shared parser over the "city_top" array and
 * then the "city" array, so the top entries come first in every list. The three lists stay
 * index-aligned: position i in the ids, the names and the City objects describes the same city.
 * Any missing key or malformed entry fails the whole parse with an APIException.
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.City;
import ru.quavinia.android.operations.SingleOperation;

public class GetCityOperations extends SingleOperation {

    public GetCityOperations() {
        super("info/geo/city");
    }

    /**
     * Appends to all three lists in step for each element, so calling it twice with the same lists
     * yields one concatenated, aligned result. A non-numeric city_id makes Long.valueOf throw
     * NumberFormatException rather than JSONException.
     */
    private void parseCities(JSONArray array, List<City> cities, List<String> ids, List<String> names) throws JSONException {
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject json = array.getJSONObject(i);
            final String cityId = json.getString("city_id");
            final String name = json.getString("city");
            ids.add(cityId);
            names.add(name);

            final City city = new City();
            city.setCityId(Long.valueOf(cityId));
            city.setCityName(name);
            cities.add(city);
        }
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject jsonParams = new JSONObject();
            // If put throws JSONException, the method returns null instead of a partial body.
            jsonParams.put("lang", getRequest().getString("lang"));
            jsonParams.put("region", getRequest().getString("region"));
            return jsonParams;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle resultData = super.buildBundle(response);
        ArrayList<City> cities = new ArrayList<City>();
        ArrayList<String> cityIds = new ArrayList<String>();
        ArrayList<String> cityNames = new ArrayList<String>();
        try {
            JSONObject jsonResponse = (JSONObject) response;
            // Both arrays are required. For example, two top cities and five regular ones give
            // lists of seven entries, with the top two at indices 0 and 1.
            JSONArray jsonTopArray = jsonResponse.getJSONArray("city_top");

            parseCities(jsonTopArray, cities, cityIds, cityNames);

            JSONArray jsonArray = jsonResponse.getJSONArray("city");
            parseCities(jsonArray, cities, cityIds, cityNames);

            // The City objects, the id strings and the name strings are stored under separate
            // keys, so readers can match them by index.
            resultData.putParcelableArrayList("city_additional", cities);
            resultData.putStringArrayList("city_ids_additional", cityIds);
            resultData.putStringArrayList("city_names_additional", cityNames);
            return resultData;
        } catch (JSONException e) {
            // Any parse failure is logged and then reported as APIException with code 0, so the
            // lists are never stored half-filled.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
