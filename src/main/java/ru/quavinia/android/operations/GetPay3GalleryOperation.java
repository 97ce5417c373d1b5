/*
 * Uses the same "pay/gallery" string with method "pay-invoice" and sends only the invoice_id long
 * taken from the Request. It has no buildBundle override, so the reply goes through the inherited
 * SingleOperation handling.
 */
package ru.quavinia.android.operations;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetPay3GalleryOperation extends SingleOperation {

    public GetPay3GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public String getMethod() {
        return "pay-invoice";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject params = new JSONObject();
            params.put("invoice_id", getRequest().getLong("invoice_id"));
            return params;
        } catch (JSONException ignored) {
        }
        return null;
    }
}
