/*
 * Operation on "messages/chat" with method "history-clear"; it sends the contact value read from
 * the request.
 */
package ru.quavinia.android.operations;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearChatHistoryOperation extends SingleOperation {

    public ClearChatHistoryOperation() {
        super("messages/chat");
    }

    @Override
    public String getMethod() {
        return "history-clear";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            final JSONObject json = new JSONObject();
            // The key here is "contact", not "login". A JSONException returns null instead of
            // params.
            json.put("contact", getRequest().getString("contact"));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
