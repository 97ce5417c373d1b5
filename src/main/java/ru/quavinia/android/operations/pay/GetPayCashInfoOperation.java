/*
 * Requests payment details for a number of coins under "pay/cash" with method "pay-info". The
 * reply's "invoice_id" is returned in the Bundle under the shorter key "id".
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetPayCashInfoOperation extends SingleOperation {

    public GetPayCashInfoOperation() {
        super("pay/cash");
    }

    @Override
    public String getMethod() {
        return "pay-info";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // "coins" is read from the request as an int and always sent; a JSONException here
            // makes the method return null.
            object.put("coins", getRequest().getInt("coins"));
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
            // If the reply has no "invoice_id", the catch returns the base Bundle without "id".
            bundle.putString("id", result.getString("invoice_id"));
        } catch (JSONException ignore) {
        }
        return bundle;
    }
}
