/*
 * Sends a confirmation code under the "confirm-email" method and turns the JSON reply into a
 * result Bundle with a boolean "confirmed" entry. SingleOperation drives the exchange: it asks
 * getJsonParams for the request body, then hands the parsed reply to buildBundle, which adds its
 * entry to the Bundle built by the base class.
 */
package ru.quavinia.android.operations.user.confirm;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class UserEmailConfirmOperation extends SingleOperation {
    public UserEmailConfirmOperation() {
        super("confirm");
    }

    @Override
    public String getMethod() {
        return "confirm-email";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();
            // The body carries only the "code" value read from the request; if building it throws
            // JSONException, null is returned instead of a body.
            json.put("code", getRequest().getString("code"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(final Object received) throws CustomRequestException {
        Bundle bundle = super.buildBundle(received);
        try {
            JSONObject json = (JSONObject) received;
            // A missing or JSON-null "confirmed" key gives false, and anything getBoolean cannot
            // read as a boolean throws, which is reported as APIException with code 0.
            bundle.putBoolean("confirmed", !json.isNull("confirmed") && json.getBoolean("confirmed"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
