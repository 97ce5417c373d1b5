/*
 * Uploads a local image into a chat through UploadOperation's multipart POST, as
 * "message-send-photo" on "messages/chat". The file path comes from the request's "file" entry
 * read in UploadOperation.execute, while these parameters name the contact and an optional puid.
 * The returned message is converted by ChatOperation.parseMessage and stored as a parcelable under
 * "message".
 */
package ru.quavinia.android.operations.media;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.messages.ChatOperation;

public class SendChatImageRequest extends UploadOperation {

    public SendChatImageRequest() {
        super("messages/chat");
    }

    @Override
    public String getMethod() {
        return "message-send-photo";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            Request request = getRequest();
            JSONObject result = new JSONObject();
            result.put("contact", request.getString("contact"));
            // The fixed literal matches the name UploadOperation gives the multipart file part.
            result.put("file_name", "file_name");

            // puid is sent only when the request holds one; otherwise the key is left out
            // entirely.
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
            // A missing or non-object "message" field throws JSONException, which is swallowed, so
            // the bundle is returned without a message.
            bundle.putParcelable("message", ChatOperation.parseMessage(jsonObject.getJSONObject("message"), getRequest()));
        } catch (JSONException ignored) {}

        return bundle;
    }
}
