/*
 * Requests a video chat URL for a contact and stores the reply's videochat_url in the result
 * bundle.
 */
package ru.quavinia.android.operations.videochat;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

/**
 * getMethod is not overridden, so the method name comes from SingleOperation rather than from this
 * class.
 */
public class VideoChatGetUrlOperation extends SingleOperation {

    public VideoChatGetUrlOperation() {
        super("videochat");
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result = null;
        try {
            JSONObject params = new JSONObject();
            params.put("contact", getRequest().getString("contact"));
            result = params;
        } catch (JSONException e) {
        }
        return result;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle res = super.buildBundle(response);
        try {
            JSONObject json = (JSONObject) response;
            // If videochat_url is missing, the JSONException is caught and the bundle is returned
            // without that key, so callers must check for it.
            res.putString("videochat_url", json.getString("videochat_url"));
        } catch (JSONException e) {
        }
        return res;
    }
}
