/*
 * Sends the request's gallery_id under path "pay/gallery" with method "drop-me" and leaves reply
 * handling to SingleOperation.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class GalleryDelOperation extends SingleOperation {

    public GalleryDelOperation() {
        super("pay/gallery");
    }

    @Override
    public String getMethod() {
        return "drop-me";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // gallery_id is read from the request as a string, and a JSONException gives null
            // parameters.
            object.put("gallery_id", getRequest().getString("gallery_id"));
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
