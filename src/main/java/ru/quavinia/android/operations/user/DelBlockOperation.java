/*
 * Removes a user from the block list: "blocked" goes to SingleOperation, "del" is the method, and
 * the body carries only the login taken from the request.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DelBlockOperation extends SingleOperation {

    public DelBlockOperation() {
        super("blocked");
    }

    @Override
    public String getMethod() {
        return "del";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("login", getRequest().getString("login"));

            return jsonObject;
        } catch (JSONException e) {
            // A JSONException yields null, not an empty body.
            return null;
        }
    }

}
