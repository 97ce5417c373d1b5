/*
 * Operation on "login" with method "get-auth-link". It sends url_path and domain from the request
 * and returns the url field of the JSON result in the result Bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthLinkOperation extends SingleOperation {

    public GetAuthLinkOperation() {
        super("login");
    }

    @Override
    public String getMethod() {
        return "get-auth-link";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            // Both url_path and domain must be present; a JSONException on either makes the params
            // null.
            json.put("url_path", getRequest().getString("url_path"));
            json.put("domain", getRequest().getString("domain"));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultData) throws CustomRequestException {
        // Adds "url" to the parent's bundle. A result without that key leaves it out of the bundle
        // instead of failing the operation.
        Bundle data = super.buildBundle(resultData);
        try {
            data.putString("url", ((JSONObject) resultData).getString("url"));
        } catch (JSONException e) {
            //ignored
        }
        return data;
    }
}
