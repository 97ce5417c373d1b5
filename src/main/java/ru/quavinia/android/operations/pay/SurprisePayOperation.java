/*
 * Pays an existing invoice under "pay/surprise" with method "pay-invoice", sending only the
 * request's "invoice_id". The reply is handled entirely by the base class.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SurprisePayOperation extends SingleOperation {

    public SurprisePayOperation() {
        super("pay/surprise");
    }

    @Override
    public String getMethod() {
        return "pay-invoice";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("invoice_id", getRequest().getString("invoice_id"));
            return object;
        } catch (JSONException ignore) {
        }
        return null;
    }
}
