/*
 * Describes one request to SingleOperation: it passes "pay/gallery" to the base constructor, names
 * "pay-info" as the method, sends no array parameters and builds a JSON object from five values
 * read from the Request. The reply is read as a JSON object, and only the invoice id nested under
 * stat.result is added to the Bundle the base class builds.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;

public final class GetPay2GalleryOperation extends SingleOperation {

    public GetPay2GalleryOperation() {
        super("pay/gallery");
    }

    @Override
    public String getMethod() {
        return "pay-info";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject params = new JSONObject();
            // A JSONException from any put drops the partly built object, and the method returns
            // null instead.
            params.put("photo_id", getRequest().getLong("photo_id"));
            params.put("text", getRequest().getString("text"));
            params.put("photos", getRequest().getInt("photos"));
            params.put("phone", getRequest().getLong("phone"));
            params.put("link", getRequest().getInt("link"));
            return params;
        } catch (JSONException ignored) {
        }
        return null;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle bundle = super.buildBundle(response);
        JSONObject data = (JSONObject) response;
        try {
            JSONObject stat = data.getJSONObject("stat");
            JSONObject result = stat.getJSONObject("result");
            // getJSONObject or getLong throws if stat, result or invoice_id is missing, or if
            // invoice_id can't be read as a number. Any such JSONException becomes an APIException
            // with code 0, so this path never returns a bundle without invoice_id.
            long invoiceId = result.getLong("invoice_id");
            bundle.putLong("invoice_id", invoiceId);
        } catch (JSONException ex) {
            Log.d("JSONException", ex.toString());
            ex.printStackTrace();
            throw new APIException(0, "JSONException");
        }
        return bundle;
    }
}
