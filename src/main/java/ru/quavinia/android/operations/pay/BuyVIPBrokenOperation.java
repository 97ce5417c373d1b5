/*
 * Sends the same receipt fields under path "pay/super" as BuyVIPApproveOperation, but with method
 * "android-broken-invoice". It returns the server's boolean "result" in the bundle.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class BuyVIPBrokenOperation extends SingleOperation {
    public BuyVIPBrokenOperation() {
        super("pay/super");
    }

    @Override
    public String getMethod() {
        return "android-broken-invoice";
    }

    @Override
    public JSONObject getJsonParams() {
        // Returns null rather than partial parameters if building the JSON throws.
        try {
            JSONObject object = new JSONObject();
            object.put("invoice_id", getRequest().getString("invoice_id"));
            object.put("receipt_data", getRequest().getString("receipt_data"));
            object.put("receipt_sign", getRequest().getString("receipt_sign"));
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
            // If "result" cannot be read as a boolean, the exception is ignored, and the bundle
            // from SingleOperation is returned without it.
            bundle.putBoolean("result", jsonObject.getBoolean("result"));
        } catch (JSONException ignored) {

        }

        return bundle;
    }
}
