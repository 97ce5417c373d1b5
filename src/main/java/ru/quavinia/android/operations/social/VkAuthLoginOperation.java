/*
 * Logs in with a VK access token and user id and returns the session values from the reply.
 * getJsonParams builds the request body from the request extras. buildBundle copies cookie, login
 * and muid into the result bundle and turns any missing field into an APIException.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class VkAuthLoginOperation extends SingleOperation {

    public VkAuthLoginOperation() {
        super("login");
    }

    @Override
    public String getMethod() {
        return "oauth-vk";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result = null;
        try {
            JSONObject params = new JSONObject();
            params.put("token", getRequest().getString("token"));
            // user_id is sent as an integer here, whereas VkRegistrationOperation sends it as a
            // string.
            params.put("user_id", getRequest().getInt("user_id"));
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
            res.putString("cookie", json.getString("cookie"));
            res.putString("login", json.getString("login"));
            res.putString("muid", json.getString("muid"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // A reply lacking any of the three fields fails the whole operation instead of
            // returning a partial bundle.
            throw new APIException(0, "JSONException");
        }
        return res;
    }
}
