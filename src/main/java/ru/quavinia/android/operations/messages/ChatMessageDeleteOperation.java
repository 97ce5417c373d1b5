/*
 * Deletes one chat message by its id on the messages/chat endpoint with the message-delete method.
 * The request's muid becomes the only JSON parameter, and the response's read timestamp, when
 * present, is copied into the result bundle on top of whatever the base class builds.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ChatMessageDeleteOperation extends SingleOperation {

    public ChatMessageDeleteOperation() {
        super("messages/chat");
    }

    @Override
    public String getMethod() {
        return "message-delete";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {

        try {
            JSONObject jsonObject = new JSONObject();
            // The muid must be stored in the request as a long.
            jsonObject.put("muid", getRequest().getLong("muid"));
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        // Starts from the base class bundle so this method only adds keys.
        Bundle data = super.buildBundle(result);

        JSONObject jsonObject = (JSONObject) result;
        // A missing tms_read is not an error here: the JSONException is swallowed and the bundle
        // is returned without that key.
        try {
            data.putString("tms_read", jsonObject.getString("tms_read"));
        } catch (JSONException e) {

        }

        return data;
    }
}
