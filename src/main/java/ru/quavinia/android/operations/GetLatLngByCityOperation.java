/*
 * Looks up coordinates for a city id through the "location-by-city-id" method of the "util"
 * endpoint and stores "lng" and "lat" in the bundle as doubles.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLatLngByCityOperation extends SingleOperation {

    public GetLatLngByCityOperation() {
        super("util");
    }

    @Override
    public String getMethod() {
        return "location-by-city-id";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("city_id", getRequest().getInt("city_id"));
            return object;
        } catch (JSONException e) {
            // A failure reading city_id sends the request with no parameters.
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        final Bundle result = super.buildBundle(data);

        try {
            JSONObject jResponse = ((JSONObject) data);
            result.putDouble("lng", jResponse.getDouble("lng"));
            result.putDouble("lat", jResponse.getDouble("lat"));
        } catch (JSONException ignored) {}

        return result;
    }
}
