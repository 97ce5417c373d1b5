/*
 * Requests the price of one named thing under "pay/price", sending "thing_name" from the request.
 * The integer "price" from the reply is copied into the Bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetPayInfoOperation extends SingleOperation {

    public GetPayInfoOperation() {
        super("pay/price");
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // A JSONException while building makes the method return null instead of a parameter
            // object.
            object.put("thing_name", getRequest().getString("thing_name"));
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
            // If the reply has no integer "price", the Bundle holds only what the base class put
            // in it.
            bundle.putInt("price", result.getInt("price"));
        } catch (JSONException ignore) {
        }
        return bundle;
    }
}
