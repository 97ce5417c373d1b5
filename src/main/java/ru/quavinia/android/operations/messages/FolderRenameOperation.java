/*
 * Renames a message folder with the folder-rename method on messages/folders. getJsonParams sends
 * the folder's sys_name together with its new folder_name. buildBundle builds a Folder from the
 * names the server returns and stores it in the result bundle. A response missing either name is
 * reported as an APIException.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.SingleOperation;

public final class FolderRenameOperation extends SingleOperation {

    public FolderRenameOperation() {
        super("messages/folders");
    }

    @Override
    public String getMethod() {
        return "folder-rename";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonObject = new JSONObject();

            // sys_name picks the folder to change, and folder_name is the new display name.
            jsonObject.put("sys_name", getRequest().getString("sys_name"));
            jsonObject.put("folder_name", getRequest().getString("folder_name"));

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
            // The server's returned values are used, not the request's, so the Folder reflects
            // what was actually saved. It is stored singly under "folders".
            data.putParcelable("folders", new Folder(jsonObject.getString("sys_name"), jsonObject.getString("folder_name")));

            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
