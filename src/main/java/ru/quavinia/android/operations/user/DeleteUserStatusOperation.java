/*
 * Sends the "status-delete" method under "user/profile" with a body of the request's login and
 * status id, both read as strings.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeleteUserStatusOperation extends SingleOperation {

    public DeleteUserStatusOperation(){
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "status-delete";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("login", getRequest().getString("login"));
            jsonObject.put("id", getRequest().getString("id"));

            return jsonObject;
        } catch (JSONException e) {
            // After a JSONException the stack trace is printed and control falls through to the
            // final return null.
            e.printStackTrace();
        }

        return null;
    }
}
