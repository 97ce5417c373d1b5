/*
 * Sends a version check to the "util" resource with the app uid and version from the request, and
 * copies the reply's message, action and optional url into the result bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckOperation extends SingleOperation {

    public VersionCheckOperation() {
        super("util");
    }

    @Override
    public String getMethod() {
        return "version-check";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonParams = new JSONObject();
            // A JSONException while building the parameters makes this method return null, not a
            // partly filled object.
            jsonParams.put("app_uid", getRequest().getString("app_uid"));
            jsonParams.put("version", getRequest().getString("version"));
            return jsonParams;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle res = super.buildBundle(response);
        try {
            JSONObject jsonObject = (JSONObject) response;
            // Both strings are read before either is stored, so a reply missing either one leaves
            // neither in the bundle, because the exception is swallowed.
            String message = jsonObject.getString("message");
            String action = jsonObject.getString("action");
            res.putString("message", message);
            res.putString("action", action);
            // isNull is true for an absent key and for an explicit JSON null, so "url" is set only
            // when the reply holds a value.
            if (!jsonObject.isNull("url")) {
                String url = jsonObject.getString("url");
                res.putString("url", url);
            }
        } catch (JSONException ignored) {
        }
        return res;
    }

}
