/*
 * Sends the chosen service name and a mobile flag to the "OAuthGetAuthUrl" method. It returns the
 * "auth_url" and "muid" strings from the response in the bundle under the same keys.
 */
package ru.quavinia.android.operations.social;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class OAuthGetAuthUrlOperation extends SingleOperation {

    public OAuthGetAuthUrlOperation() {
        super("registration");
    }

    @Override
    public String getMethod() {
        return "OAuthGetAuthUrl";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service", getRequest().getString("service"));
            jsonObject.put("mobile", getRequest().getBoolean("mobile"));
            return jsonObject;
        } catch (JSONException e) {
            // A failure while building the two parameters returns null.
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle bundle = super.buildBundle(data);
        try {
            JSONObject jsonObject = (JSONObject) data;
            // Both keys are required. If either is missing, the bundle is discarded and an
            // APIException with code 0 is thrown, so callers never get one value without the
            // other.
            String url = jsonObject.getString("auth_url");
            String muid = jsonObject.getString("muid");
            bundle.putString("auth_url", url);
            bundle.putString("muid", muid);
            return bundle;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

}
