/*
 * Sends the request's invoice_id under path "pay/gallery" with method "pay-invoice". It is the
 * receipt-free counterpart of BuyGalleryApproveOperation on the same path.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GalleryPayOperation extends SingleOperation {

    public GalleryPayOperation() {
        super("pay/gallery");
    }

    @Override
    public String getMethod() {
        return "pay-invoice";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // The key matches the invoice_id that GetGalleryPayInfoOperation puts in its bundle.
            object.put("invoice_id", getRequest().getString("invoice_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
