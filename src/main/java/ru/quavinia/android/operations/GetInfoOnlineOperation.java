/*
 * Fetches site statistics from "info/stat" without parameters and copies the total, new and online
 * counts from the response's "stat" object into the bundle as ints.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public final class GetInfoOnlineOperation extends SingleOperation {

    public GetInfoOnlineOperation() {
        super("info/stat");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        return null;
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        final Bundle result = super.buildBundle(data);
        try {
            JSONObject stats = ((JSONObject) data);

            // All three counts are read before any is stored. A missing "stat" object or count
            // throws before the bundle changes, so the caller gets an APIException and never a
            // partial set.
            int total = stats.getJSONObject("stat").getInt("total");
            int newCount = stats.getJSONObject("stat").getInt("new");
            int online = stats.getJSONObject("stat").getInt("online");

            result.putInt("online", online);
            result.putInt("total", total);
            result.putInt("new", newCount);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // The error code is 0 with a fixed message, and the cause is only logged.
            throw new APIException(0, "JSONException");
        }

        return result;
    }
}
