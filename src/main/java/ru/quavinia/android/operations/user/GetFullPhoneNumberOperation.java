/*
 * Requests a user's full contact value under "user/profile" with method "get-full-contact".
 * getJsonParams sends the login and an integer contact_id from the request, and getArrayParams
 * contributes nothing. buildBundle extends the superclass bundle by copying the response's
 * "contact" string to the "value" key.
 */
package ru.quavinia.android.operations.user;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public final class GetFullPhoneNumberOperation extends SingleOperation {

    public GetFullPhoneNumberOperation() {
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "get-full-contact";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            // Login
            jsonObject.put("login", getRequest().getString("login"));
            jsonObject.put("contact_id", getRequest().getInt("contact_id"));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object resultData) throws CustomRequestException {
        Bundle result = super.buildBundle(resultData);
        try {
            final JSONObject jsonObject = (JSONObject) resultData;
            result.putString("value", jsonObject.getString("contact"));
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // A response without a readable "contact" string is raised as an APIException with
            // code 0 instead of returning a bundle that lacks "value".
            throw new APIException(0, "JSONException");
        }

        return result;
    }

}
