/*
 * Sends the request's "code" under "pay/up" with method "free-up". The reply's success flag and
 * optional "msg" and "confirm" texts are copied into the Bundle. Unlike the other operations in
 * this package, a malformed reply is not ignored: it is rethrown as an APIException.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public class UserFreePageUpOperation extends SingleOperation {

    public UserFreePageUpOperation() {
        super("pay/up");
    }

    @Override
    public String getMethod() {
        return "free-up";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("code", getRequest().getString("code"));
            return object;
        } catch (JSONException ignore) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object object) throws CustomRequestException {
        Bundle bundle = super.buildBundle(object);
        try {
            JSONObject result = (JSONObject) object;

            // A missing or null "success" counts as false, so the "success" key is always present
            // in the Bundle.
            if (!result.isNull("success"))
                bundle.putBoolean("success", result.getBoolean("success"));
            else
                bundle.putBoolean("success", false);

            // "msg" and "confirm" are set only when their keys appear in the reply.
            if(result.has("msg")) bundle.putString("msg", result.getString("msg"));
            if (result.has("confirm")) bundle.putString("confirm", result.getString("confirm"));
            return bundle;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // Any JSONException, such as a non-boolean "success", is logged and rethrown as
            // APIException with code 0, so no partly filled Bundle is returned.
            throw new APIException(0, "JSONException");
        }
    }
}
