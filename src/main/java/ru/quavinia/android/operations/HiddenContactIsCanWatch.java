/*
 * Queries "user/photos" with method "hidden-is-can-watch" for the login in the Request. The
 * reply's watch flag is stored under "watch" as a Serializable Boolean. The flag has three states:
 * true, false, or null when the key is missing or JSON null.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public class HiddenContactIsCanWatch extends SingleOperation {

    public HiddenContactIsCanWatch() {
        super("user/photos");
    }

    @Override
    public String getMethod() {
        return "hidden-is-can-watch";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            // If the Request has no login, no params object is built and null is returned.
            if (getRequest().contains("login")) {
                JSONObject params = new JSONObject();
                params.put("login", getRequest().getString("login"));
                return params;
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(final Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        try {
            JSONObject responseJson = (JSONObject) response;
            // The has and isNull checks run before getBoolean, so only a present value that
            // getBoolean can't read as a boolean reaches the JSONException path and becomes
            // APIException.
            Boolean watch = responseJson.has("watch") && !responseJson.isNull("watch") ? Boolean.valueOf(responseJson.getBoolean("watch")) : null;
            bundle.putSerializable("watch", watch);
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ex.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
