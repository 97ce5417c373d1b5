/*
 * Registers an account from a VK token, user id and email. It uses the same method name as
 * VkAuthLoginOperation but a different constructor argument. The reply must hold cookie, login and
 * muid, which are copied into the result bundle; a missing field becomes an APIException.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class VkRegistrationOperation extends SingleOperation {

    public VkRegistrationOperation() {
        super("registration");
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
            // Unlike the login operation, user_id is read and sent as a string, not as an int.
            params.put("user_id", getRequest().getString("user_id"));
            params.put("email", getRequest().getString("email"));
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
            throw new APIException(0, "JSONException");
        }
        return res;
    }
}
