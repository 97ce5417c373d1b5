/*
 * Asks the registration endpoint for a VK authorization URL, sending the service name and a mobile
 * flag. The reply's auth_url and muid are copied into the result bundle. If either is missing, the
 * operation fails with an APIException instead of returning partial data.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class VkAuthURLOperation extends SingleOperation {

    public VkAuthURLOperation() {
        super("registration");
    }

    @Override
    public String getMethod() {
        return "OAuthGetAuthUrl";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result = null;
        try {
            JSONObject params = new JSONObject();
            // Both extras are expected on the request; they are the same two values that
            // VkAuthOperation sends in its code branch.
            params.put("service", getRequest().getString("service"));
            params.put("mobile", getRequest().getBoolean("mobile"));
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
            res.putString("auth_url", json.getString("auth_url"));
            res.putString("muid", json.getString("muid"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return res;
    }
}
