/*
 * Fetches the comet settings from "info/comet" with no parameters and parses the top-level reply
 * object into one Comet. The Comet is stored in the base bundle under "comet". A missing or
 * mistyped field fails the operation with an APIException.
 */
package ru.quavinia.android.operations.info;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Comet;
import ru.quavinia.android.operations.SingleOperation;

public final class InfoCometOperation extends SingleOperation {

    public InfoCometOperation() {
        super("info/comet");
    }

    /**
     * All ten keys are required and are passed in constructor order. max_bounces is narrowed to
     * short, and both delay values are narrowed from double to float, so a reconnect delay of 0.1
     * arrives as the nearest float.
     */
    private Comet parseComet(JSONObject json) throws JSONException {
        return new Comet(json.getString("domain"), json.getString("prefix"), json.getString("comet_uid"), json.getString("cursor"), (short) json.getInt("max_bounces"), (float) json.getDouble("wait_reconnect_delay"), json.getString("wait_uri"), (float) json.getDouble("wait_timeout"), json.getString("identifier"), json.getBoolean("debug"));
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
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        final Bundle resultData = super.buildBundle(response);
        try {
            // The reply itself is the settings object, not an object wrapped under a key.
            resultData.putParcelable("comet", parseComet((JSONObject) response));
            return resultData;
        } catch (JSONException e) {
            // Logs the failure and reports it as APIException with code 0.
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
