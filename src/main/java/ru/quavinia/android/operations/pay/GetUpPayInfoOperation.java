/*
 * Requests invoice details for a count under "pay/up" with method "pay-info". It sends the count
 * from the request and returns the invoice id, price and balance from the reply.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetUpPayInfoOperation extends SingleOperation {

    public GetUpPayInfoOperation() {
        super("pay/up");
    }

    @Override
    public String getMethod() {
        return "pay-info";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("count",getRequest().getInt("count"));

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
            // Keys are put in order, so a reply missing "price" still leaves "invoice_id" in the
            // Bundle but not "price" or "money".
            bundle.putString("invoice_id",result.getString("invoice_id"));
            bundle.putInt("price",result.getInt("price"));
            bundle.putInt("money",result.getInt("money"));

        } catch (JSONException ignore) {
        }
        return bundle;
    }

}
