/*
 * Saves the about-me text under "user/profile" with method "save-aboutme", sending the request's
 * login and about strings as the body.
 */
package ru.quavinia.android.operations.user;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class SaveUserAboutmeOperation extends SingleOperation {

    public SaveUserAboutmeOperation(){
        super("user/profile");
    }

    @Override
    public String getMethod() {
        return "save-aboutme";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("login", getRequest().getString("login"));
            jsonObject.put("about", getRequest().getString("about"));

            return jsonObject;
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the method falls through to return null.
            e.printStackTrace();
        }

        return null;
    }
}
