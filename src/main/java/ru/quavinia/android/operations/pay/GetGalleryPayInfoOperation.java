/*
 * Asks path "pay/gallery", with method "pay-info", for an invoice covering a photo id and a photo
 * count. It returns the reply's invoice_id, price and money in the bundle, and that invoice_id
 * uses the key the gallery pay and approve operations read from their requests.
 */
package ru.quavinia.android.operations.pay;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GetGalleryPayInfoOperation extends SingleOperation {

    public GetGalleryPayInfoOperation() {
        super("pay/gallery");
    }

    @Override
    public String getMethod() {
        return "pay-info";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            object.put("photo_id", getRequest().getLong("photo_id"));
            object.put("photos", getRequest().getInt("photos"));
            // text and link are constants, so every request sends an empty text and link 1.
            object.put("text", "");
            object.put("link", 1);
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
            // Fields are read in order, so a missing "price" leaves invoice_id in the bundle but
            // no price or money.
            bundle.putString("invoice_id", jsonObject.getString("invoice_id"));
            bundle.putInt("price", jsonObject.getInt("price"));
            bundle.putInt("money", jsonObject.getInt("money"));
        } catch (JSONException ignored) {

        }

        return bundle;
    }
}
