/*
 * Pays an existing invoice under "pay/up" with method "pay-invoice", sending only the request's
 * "invoice_id". Reply parsing is left to the base class.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class UpPayOperation extends SingleOperation {

    public UpPayOperation() {
        super("pay/up");
    }

    @Override
    public String getMethod() {
        return "pay-invoice";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // A JSONException here makes the method return null.
            object.put("invoice_id",getRequest().getString("invoice_id"));
            return object;
        } catch (JSONException ignore) {
        }
        return null;
    }

}
