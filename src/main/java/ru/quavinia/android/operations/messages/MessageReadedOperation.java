/*
 * Calls "set-messages-readed" under "messages/chat" with the request's contact and sends no array
 * params. The reply is passed through the inherited buildBundle.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class MessageReadedOperation extends SingleOperation {

	public MessageReadedOperation() {
		super("messages/chat");
	}

    @Override
    public String getMethod() {
        return "set-messages-readed";
    }

    @Override
	public JSONObject getJsonParams() {
		JSONObject params = null;
		try {
			params = new JSONObject();
			// Any JSONException yields null params rather than a partially filled object.
			params.put("contact", getRequest().getString("contact"));
		} catch (JSONException e) {
			params = null;
		}
		return params;
	}

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        return super.buildBundle(response);
    }
}
