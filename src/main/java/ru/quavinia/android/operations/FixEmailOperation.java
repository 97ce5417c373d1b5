/*
 * Operation on "registration" with method "fix-email". It sends the email from the request and
 * copies the email field of the JSON result into the result Bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class FixEmailOperation extends SingleOperation {

    public FixEmailOperation() {
        super("registration");
    }

    @Override
    public String getMethod() {
        return "fix-email";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            // A JSONException here makes the params null.
            json.put("email", getRequest().getString("email"));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultData) throws CustomRequestException {
        // Starts from the parent's bundle and adds "email". If the result lacks that key, the
        // JSONException is swallowed and the bundle is returned without it.
        Bundle data = super.buildBundle(resultData);
        try {
            data.putString("email", ((JSONObject) resultData).getString("email"));
        } catch (JSONException e) {
            //ignored
        }
        return data;
    }
}
