/*
 * Edits the text of an existing chat message with the message-edit method on messages/chat.
 * getJsonParams sends the message id and its new text. buildBundle copies the server's reply text,
 * or its read timestamp when no text comes back, into the result bundle. A reply that has neither
 * is reported as an APIException.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageEditOperation extends SingleOperation {

    public ChatMessageEditOperation() {
        super("messages/chat");
    }

    @Override
    public String getMethod() {
        return "message-edit";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {

        try {
            JSONObject jsonObject = new JSONObject();
            // The muid is read as a long and the text as a string, so the caller must store them
            // with those types.
            jsonObject.put("muid", getRequest().getLong("muid"));
            jsonObject.put("text", getRequest().getString("text"));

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
            // The text is tried first. Only if the response has no text key does the code fall
            // back to tms_read.
            try {
                data.putString("text", jsonObject.getString("text"));
            } catch (JSONException e) {
                // If tms_read is missing too, this throws into the outer catch and becomes an
                // APIException.
                data.putString("tms_read", jsonObject.getString("tms_read"));
            }

            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // Every JSON parse failure here surfaces to the caller as the same APIException with
            // code 0.
            throw new APIException(0, "JSONException");
        }
    }
}
