/*
 * Sends a "pay-free" request under "pay/surprise" with a surprise id, a text, an only_user flag
 * and a login, all taken from the request. The reply is left to the base class.
 */
package ru.quavinia.android.operations.pay;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SurpriseFreeOperation extends SingleOperation {

    public SurpriseFreeOperation() {
        super("pay/surprise");
    }

    @Override
    public String getMethod() {
        return "pay-free";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject object = new JSONObject();
            // All four fields are always sent; a JSONException while building returns null.
            object.put("surprise_id", getRequest().getString("surprise_id"));
            object.put("text", getRequest().getString("text"));
            object.put("only_user", getRequest().getBoolean("only_user"));
            object.put("login", getRequest().getString("login"));
            return object;
        } catch (JSONException ignore) {
        }
        return null;
    }
}
