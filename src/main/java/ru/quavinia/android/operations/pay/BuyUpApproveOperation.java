/*
 * Posts an invoice's receipt data under path "pay/up" with method "android-pay-invoice" and puts
 * the server's boolean "result" in the bundle. BuyUpBrokenOperation differs only in its method
 * string.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class BuyUpApproveOperation extends SingleOperation {

    public BuyUpApproveOperation() {
        super("pay/up");
    }

    @Override
    public String getMethod() {
        return "android-pay-invoice";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // invoice_id, receipt_data and receipt_sign keep their request names in the JSON, and
            // a JSONException returns null.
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
            // A JSONException while reading "result" is swallowed, so callers must allow for the
            // key being absent.
            bundle.putBoolean("result", jsonObject.getBoolean("result"));
        } catch (JSONException ignored) {

        }

        return bundle;
    }
}
