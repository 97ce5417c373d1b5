/*
 * Requests the country list for the language held in the request and turns the reply into three
 * parallel lists in the result bundle. buildBundle adds to the base bundle by running one shared
 * parser over "country_top" and then "country", so the top countries lead every list. Index i in
 * the Country list, the id list and the name list always refers to the same country. A missing
 * array or a malformed entry fails the whole parse with an APIException.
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
import ru.quavinia.android.object.Country;
import ru.quavinia.android.operations.SingleOperation;

public class  GetCountriesOperations extends SingleOperation {

    public GetCountriesOperations() {
        super("info/geo/country");
    }

    /**
     * Adds one entry to each of the three lists per element, which keeps them aligned across both
     * calls. A non-numeric country_id makes Long.valueOf throw NumberFormatException rather than
     * JSONException.
     */
    private void parseCountries(JSONArray array, List<Country> countries, List<String> ids, List<String> names) throws JSONException {
        for (int i = 0, length = array.length(); i < length; i++) {
            JSONObject json = array.getJSONObject(i);
            final String id = json.getString("country_id");
            final String name = json.getString("country");
            ids.add(id);
            names.add(name);

            // The id and name are passed to the constructor and then set again through the setters
            // with the same values.
            Country country = new Country(Long.valueOf(id), name);
            country.setCountryId(Long.valueOf(id));
            country.setCountryName(name);
            countries.add(country);
        }
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject jsonParams = new JSONObject();
            // Only the language is sent; if put throws JSONException, the method returns null
            // instead of a body.
            jsonParams.put("lang", getRequest().getString("lang"));
            return jsonParams;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle resultData = super.buildBundle(response);
        ArrayList<Country> countries = new ArrayList<Country>();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        try {
            JSONObject jsonResponse = (JSONObject) response;
            // Both arrays are required. For example, one top country and nine others give ten
            // entries per list, with the top one at index 0.
            JSONArray jsonTopArray = jsonResponse.getJSONArray("country_top");

            parseCountries(jsonTopArray, countries, ids, names);

            JSONArray jsonArray = jsonResponse.getJSONArray("country");
            parseCountries(jsonArray, countries, ids, names);

            // Objects, ids and names are stored under separate keys and must be read together by
            // index.
            resultData.putParcelableArrayList("country_additional", countries);
            resultData.putStringArrayList("country_ids_additional", ids);
            resultData.putStringArrayList("country_names_additional", names);
            return resultData;
        } catch (JSONException e) {
            // Logs the failure and reports it as APIException with code 0, so no partial lists are
            // stored.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
