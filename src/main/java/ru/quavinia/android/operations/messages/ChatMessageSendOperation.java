/*
 * Sends a new chat message to a contact with the message-send method on messages/chat.
 * getJsonParams builds the request from the contact, the text and an optional puid. buildBundle
 * turns the server's echoed "message" object into a Message through parseMessage and stores it in
 * the result bundle. parseMessage compares the message's receiver with the request's contact, so
 * it needs the same request that built the parameters.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageSendOperation extends SingleOperation {

    public ChatMessageSendOperation() {
        super("messages/chat");
    }

    /**
     * Any required field missing from the response (muid, text, tms_send, receiver) throws
     * JSONException, which buildBundle converts to an APIException.
     */
    private Message parseMessage(JSONObject jsonObject) throws JSONException {
        Message message = null;

        // The read flag is true exactly when the tms_read key exists. The next flag is true when
        // the receiver equals the contact this request was sent to. Preview is null when it is
        // absent or JSON null.
        message = new Message(
                jsonObject.getLong("muid"),
                jsonObject.getString("text"),
                jsonObject.getString("tms_send"),
                jsonObject.has("tms_read") ? jsonObject.getString("tms_read") : null,
                jsonObject.has("tms_read"),
                jsonObject.getString("receiver").equals(getRequest().getString("contact")),
                jsonObject.has("preview") && !jsonObject.isNull("preview") ? jsonObject.getString("preview") : null,
                null
        );

        return message;
    }

    @Override
    public String getMethod() {
        return "message-send";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contact", getRequest().getString("contact"));
            jsonObject.put("text", getRequest().getString("text"));
            // puid is added only when the request holds it, so messages without it are sent with
            // just contact and text.
            if (getRequest().contains("puid")) {
                jsonObject.put("puid", getRequest().getLong("puid"));
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle data = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;

            // A response without a "message" object fails here and is reported as an APIException.
            JSONObject messageJSONObject = jsonObject.getJSONObject("message");
            Message message = parseMessage(messageJSONObject);
            // A single Message is stored under the "messages" key, not a list.
            data.putParcelable("messages", message);

            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
