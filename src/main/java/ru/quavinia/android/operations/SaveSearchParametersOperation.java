/*
 * Saves the search filter through search with method save-settings and returns an empty bundle,
 * because buildBundle adds nothing to the base result.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSearchParametersOperation extends SingleOperation {



    public SaveSearchParametersOperation() {
        super("search");
    }

    @Override
    public String getMethod() {
        return "save-settings";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request r = getRequest();
            JSONObject object = new JSONObject();
            // Ages are read as ints and sent as decimal strings, e.g. age_from 18 becomes "18";
            // every other field is copied as a string.
            object.put("age_from", Integer.toString(r.getInt("age_from")));
            object.put("age_to", Integer.toString(r.getInt("age_to")));
            object.put("iam", r.getString("iam"));
            object.put("target", r.getString("target"));

            object.put("place_country", r.getString("place_country"));
            object.put("place_region", r.getString("place_region"));
            object.put("place_city", r.getString("place_city"));

            object.put("starget", r.getString("starget"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        // Adds no keys, so callers get only the empty bundle from SingleOperation.
        Bundle result = super.buildBundle(data);


        return result;
    }
}
