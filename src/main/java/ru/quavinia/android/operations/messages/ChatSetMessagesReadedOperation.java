/*
 * Calls "set-messages-readed" under "messages/chat" with the request's contact. It sends no array
 * params and returns the inherited bundle unchanged.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class ChatSetMessagesReadedOperation extends SingleOperation {


    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        return super.buildBundle(response);
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    public ChatSetMessagesReadedOperation() {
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
			// A JSONException turns the params into null instead of an empty object.
			params.put("contact", getRequest().getString("contact"));
		} catch (JSONException e) {
			params = null;
		}
		return params;
	}

}
