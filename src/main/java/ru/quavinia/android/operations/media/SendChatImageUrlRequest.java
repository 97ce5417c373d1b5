/*
 * Sends a chat photo identified by a URL instead of a local file, as "message-send-photo-by-url"
 * on "messages/chat", through the ordinary SingleOperation call rather than a multipart upload.
 * Parameters carry the photo URL, the contact and an optional puid. The parsed response's
 * "message" object is converted by ChatOperation.parseMessage and added to the inherited bundle.
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.messages.ChatOperation;

public class SendChatImageUrlRequest extends SingleOperation {

    public SendChatImageUrlRequest() {
        super("messages/chat");
    }

    @Override
    public String getMethod() {
        return "message-send-photo-by-url";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("photo_file_url", request.getString("photo_file_url"));
            result.put("contact", request.getString("contact"));

            // puid is added only when the request contains it, so requests without one send no
            // puid key.
            if(getRequest().contains("puid"))
                result.put("puid", request.getLong("puid"));

            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object resultValue) throws CustomRequestException {
        Bundle bundle = super.buildBundle(resultValue);

        try {
            JSONObject jsonObject = (JSONObject) resultValue;
            // If "message" is absent or not an object, the JSONException is swallowed and the
            // bundle has no "message" entry.
            bundle.putParcelable("message", ChatOperation.parseMessage(jsonObject.getJSONObject("message"), getRequest()));
        } catch (JSONException ignored) {}

        return bundle;
    }
}
