/*
 * Requests an invoice for a gift under path "pay/surprise" with method "pay-info", sending
 * surprise_id, text, only_user and login from the request. It returns the reply's invoice_id,
 * price and money in the bundle, keyed as the pay operations on the same path expect.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetGiftPayInfoOperation extends SingleOperation {

    public GetGiftPayInfoOperation() {
        super("pay/surprise");
    }

    @Override
    public String getMethod() {
        return "pay-info";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("surprise_id", getRequest().getString("surprise_id"));
            object.put("text", getRequest().getString("text"));
            // only_user goes out as a JSON boolean and the other three as strings, and a
            // JSONException returns null parameters.
            object.put("only_user", getRequest().getBoolean("only_user"));
            object.put("login", getRequest().getString("login"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle bundle = super.buildBundle(result);

        try {
            JSONObject jsonObject = (JSONObject) result;
            bundle.putString("invoice_id", jsonObject.getString("invoice_id"));
            // getInt also accepts numeric strings, so "price":"50" stores 50. A failed read drops
            // that key and every key read after it.
            bundle.putInt("price", jsonObject.getInt("price"));
            bundle.putInt("money", jsonObject.getInt("money"));
        } catch (JSONException ignored) {

        }

        return bundle;
    }
}
