/*
 * Sends a new status text for a login to the user/profile endpoint using the status-update method.
 * When the reply holds an id, it copies that id into the result bundle.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class UpdateUserStatusOperation extends SingleOperation {

    public UpdateUserStatusOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "status-update";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject json = new JSONObject();
            // login and status come from the request bundle; on a JSONException the stack trace is
            // printed and null is returned.
            json.put("login", getRequest().getString("login"));
            json.put("status", getRequest().getString("status"));
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);
        try {
            JSONObject json = (JSONObject) result;
            // id is optional in the reply; when it is absent the bundle carries only what the
            // superclass put there, and a JSONException from reading it is logged while the bundle
            // is still returned.
            if (json.has("id"))
                bundle.putString("id", json.getString("id"));
        } catch (JSONException e) {
            Log.e("SAVE_STATUS", e.getMessage());
        }
        return bundle;
    }
}
