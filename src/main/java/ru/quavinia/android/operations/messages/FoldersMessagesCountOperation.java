/*
 * Fetches total and unread message counts per folder with the get-messages-count method on
 * messages/folders. It always asks for folders with no messages as well. Each entry of the
 * "messages_count" array in the response becomes a Folder carrying its sys_name, display name and
 * both counts. The list is stored under "folderMessagesCount"; any missing field or a missing
 * array turns into an APIException.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.SingleOperation;

public final class FoldersMessagesCountOperation extends SingleOperation {

    public FoldersMessagesCountOperation() {
        super("messages/folders");
    }

    @Override
    public String getMethod() {
        return "get-messages-count";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();
            // This flag is always true, so folders with no messages are included in the response.
            jsonObject.put("with-empty-folders", true);

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        // The list is created before parsing, so an empty messages_count array still yields an
        // empty list in the bundle.
        ArrayList<Parcelable> folderMessagesKarma = new ArrayList<>();

        Bundle data = super.buildBundle(result);
        try {
            JSONObject jsonObject = (JSONObject) result;
            JSONArray messagesKarma = jsonObject.getJSONArray("messages_count");
            for (int i = 0; i < messagesKarma.length(); i++) {
                JSONObject folder = messagesKarma.getJSONObject(i);

                // All four fields are required for each entry. A folder with 12 messages, 3 of
                // them unread, becomes Folder(sys_name, folder_name, 12, 3).
                folderMessagesKarma.add(new Folder(folder.getString("sys_name"), folder.getString("folder_name"),
                        folder.getInt("count_total"), folder.getInt("count_unread")));
            }
            // Entries keep the order they have in the response array.
            data.putParcelableArrayList("folderMessagesCount", folderMessagesKarma);
            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
