/*
 * Loads the message history with one contact from messages/chat and returns it as a list sorted by
 * message id. getJsonParams sends the contact and, when possible, a last_tms value. buildBundle
 * reads the "messages" object, whose values are message objects, and parses each one with the
 * static parseMessage. It also passes through the optional incompatible_reason and filter strings.
 * parseMessage is public and static so the Request it compares receivers against can be supplied
 * from outside.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.SingleOperation;

@Deprecated
public final class ChatOperation extends SingleOperation {

    public ChatOperation() {
        super("messages/chat");
    }

    /**
     * The receiver is compared with the contact stored in the given request, so that request must
     * hold a contact string.
     */
    public static Message parseMessage(JSONObject jsonObject, Request request) throws JSONException {
        Message message = null;

        // Read is true only when tms_read exists. Preview is null when it is missing or JSON null.
        message = new Message(
                jsonObject.getLong("muid"),
                jsonObject.getString("text"),
                jsonObject.getString("tms_send"),
                jsonObject.has("tms_read") ? jsonObject.getString("tms_read") : null,
                jsonObject.has("tms_read"),
                jsonObject.getString("receiver").equals(request.getString("contact")),
                jsonObject.has("preview") && !jsonObject.isNull("preview") ? jsonObject.getString("preview") : null,
                null
        );

        return message;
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
            // last_tms sits in its own try so a failure adding it still sends the contact alone,
            // rather than dropping all parameters.
            try {
                jsonObject.put("last_tms", getRequest().getString("last_tms"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle data = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;

            // A response with no "messages" key throws here and becomes an APIException. A
            // non-object value, such as an array, is skipped and leaves no "messages" key in the
            // bundle.
            Object messagesObj = jsonObject.get("messages");
            if (messagesObj instanceof JSONObject) {

                JSONObject lastMessages = (JSONObject) messagesObj;
                ArrayList<Message> messages = new ArrayList<>();
                Iterator<?> keys = lastMessages.keys();


                // Each key is a message id. Its value must be a JSON object, or the cast throws.
                while (keys.hasNext()) {
                    String muid = (String) keys.next();
                    JSONObject messageJSONObject = (JSONObject) lastMessages.get(muid);
                    Message message = parseMessage(messageJSONObject, getRequest());
                    messages.add(message);
                }
                // JSONObject key order is not guaranteed, so the list is sorted ascending by
                // message id: ids 7, 3, 5 come out as 3, 5, 7.
                Collections.sort(messages, new Comparator<Message>() {
                    @Override
                    public int compare(Message lhs, Message rhs) {
                        if (rhs.getMessageId() == lhs.getMessageId())
                            return 0;
                        else if (rhs.getMessageId() < lhs.getMessageId())
                            return 1;
                        else
                            return -1;
                    }
                });

                data.putParcelableArrayList("messages", messages);
            }

            // Both optional strings are copied only when present and not JSON null, so callers
            // must handle their absence.
            if (jsonObject.has("incompatible_reason") && !jsonObject.isNull("incompatible_reason")) {
                String incompatibleReason = jsonObject.getString("incompatible_reason");
                data.putString("incompatible_reason", incompatibleReason);
            }

            if (jsonObject.has("filter") && !jsonObject.isNull("filter")) {
                data.putString("filter", jsonObject.getString("filter"));
            }

            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
