/*
 * Calls the "ip2geo" method of the "registration" endpoint with "full" set to true. It copies the
 * six city, region and country ids and names from the response's "geo" object into the bundle as
 * strings.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGeoByIPOperation extends SingleOperation {

    public GetGeoByIPOperation() {
        super("registration");
    }

    @Override
    public String getMethod() {
        return "ip2geo";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("full", true);
            return object;
        } catch (JSONException e) {
            // Reached only if the put fails, in which case the request carries no parameters.
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        final Bundle result = super.buildBundle(data);
        
        try {
            JSONObject jResponse = ((JSONObject) data).getJSONObject("geo");
            result.putString("city_id", jResponse.getString("city_id"));
            result.putString("region_id", jResponse.getString("region_id"));
            result.putString("country_id", jResponse.getString("country_id"));
            result.putString("city_name", jResponse.getString("city_name"));
            result.putString("region_name", jResponse.getString("region_name"));
            result.putString("country_name", jResponse.getString("country_name"));
        } catch (Exception ignored) {}

        return result;
    }
}
