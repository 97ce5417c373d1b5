/*
 * Turns the boolean "block_email" from the request into the only JSON parameter of the
 * "block-email" method, with "settings/notify" as the value passed to SingleOperation.
 */
package ru.quavinia.android.operations.settings;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class BlockEmailNotificationsOperation extends SingleOperation {

    public BlockEmailNotificationsOperation() {
        super("settings/notify");
    }

    @Override
    public String getMethod() {
        return "block-email";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block_email", getRequest().getBoolean("block_email"));
            return jsonObject;
        } catch (JSONException e) {
            // On a JSONException no parameters object is built and null is returned.
            return null;
        }
    }

}
