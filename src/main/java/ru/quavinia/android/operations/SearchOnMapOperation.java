/*
 * Requests people inside a map area through search with method map and turns each entry of the
 * reply into an OnMapPerson in a list under "search".
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.OnMapPerson;

public class SearchOnMapOperation extends SingleOperation {

    public SearchOnMapOperation() {
        super("search");
    }

    @Override
    public String getMethod() {
        return "map";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject result = new JSONObject();
            // The area is given by sw_x, sw_y, ne_x and ne_y plus a source value, all copied as
            // strings from the request.
            result.put("sw_x", getRequest().getString("sw_x"));
            result.put("sw_y", getRequest().getString("sw_y"));
            result.put("ne_x", getRequest().getString("ne_x"));
            result.put("ne_y", getRequest().getString("ne_y"));
            result.put("source", getRequest().getString("source"));

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle result = super.buildBundle(data);
        try {
            JSONObject object = (JSONObject) data;
            // data is already the reply's "result" value; the person list is read from a nested
            // "result" array inside it.
            JSONArray arr = object.getJSONArray("result");
            ArrayList<OnMapPerson> onMapPersons = new ArrayList<>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                double long_ = 0, lati = 0;
                JSONObject person = arr.getJSONObject(i);

                JSONArray coords = person.getJSONArray("location");
                // location element 0 goes to long_ and element 1 to lati, and the constructor gets
                // them as lati, long_; e.g. [37.6, 55.7] yields lati 55.7, long_ 37.6. With fewer
                // than two elements both stay 0.
                if (coords.length() > 1) {
                    long_ = coords.getDouble(0);
                    lati = coords.getDouble(1);
                }

                // avatar is null when avatar_180 is missing or JSON null; strawberry and moderated
                // are false in those cases.
                String avatar = person.isNull("avatar_180") ? null : person.getString("avatar_180");
                onMapPersons.add(new OnMapPerson(person.getString("login"), person.getString("name"), person.getString("sex"), avatar, lati, long_, !person.isNull("strawberry") && person.getBoolean("strawberry"), !person.isNull("moderated") && person.getBoolean("moderated")));
            }

            result.putParcelableArrayList("search", onMapPersons);
        } catch (JSONException e) {
            // Any JSON error, e.g. a person without login, drops the whole list, because it is
            // stored only after the loop completes.
            return result;
        }

        return result;
    }
}
