/*
 * Posts a code under the "confirm-delete" method and reports the reply's "confirmed" flag as a
 * boolean in the result Bundle. SingleOperation calls getJsonParams to build the request body and
 * passes the parsed reply to buildBundle, which extends the Bundle the base class builds.
 */
package ru.quavinia.android.operations.user.confirm;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class UserPageDeleteConfirmOperation extends SingleOperation {
    public UserPageDeleteConfirmOperation() {
        super("confirm");
    }

    @Override
    public String getMethod() {
        return "confirm-delete";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();
            // Only the "code" taken from the request goes into the body; a JSONException while
            // building it makes this return null.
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
            // If "confirmed" is absent or JSON null, false is stored without calling getBoolean. A
            // value that is neither boolean nor a "true" or "false" string throws JSONException,
            // which becomes APIException code 0.
            bundle.putBoolean("confirmed", !json.isNull("confirmed") && json.getBoolean("confirmed"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
