/*
 * Logs in with an auth key through the login path and method login-by-auth-key, then returns the
 * session fields from the reply.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public class QuickAuthOperation extends SingleOperation {
    public QuickAuthOperation() {
        super("login");
    }



    @Override
    public String getMethod() {
        return "login-by-auth-key";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // auth_key and back_to are added only when present, so an absent field is left out
            // rather than sent empty.
            if (getRequest().contains("auth_key"))
                object.put("auth_key", getRequest().getString("auth_key"));
            if (getRequest().contains("back_to"))
                object.put("back_to", getRequest().getString("back_to"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        // Copies uid, cookie, login and muid from the result object. If any of them is missing, it
        // throws APIException with code 0 instead of returning a partial bundle, so the caller
        // sees an API error.
        Bundle result = super.buildBundle(data);
        JSONObject o = (JSONObject) data;
        try {
            result.putString("uid", o.getString("uid"));
            result.putString("cookie", o.getString("cookie"));
            result.putString("login", o.getString("login"));
            result.putString("muid", o.getString("muid"));

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }

        return result;
    }
}
