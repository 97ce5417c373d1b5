/*
 * Creates a new message folder with the folder-add method on messages/folders. Only the folder
 * name the user chose is sent. The response's sys_name and folder_name are wrapped in a Folder and
 * stored in the result bundle.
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

public final class FolderAddOperation extends SingleOperation {

    public FolderAddOperation() {
        super("messages/folders");
    }

    @Override
    public String getMethod() {
        return "folder-add";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {

        try {
            JSONObject jsonObject = new JSONObject();
            // Only the display name is sent; the sys_name comes back from the server.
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
            // A single Folder goes under the "folders" key, built as sys_name first and display
            // name second. If either field is missing, the JSON error becomes an APIException.
            data.putParcelable("folders", new Folder(jsonObject.getString("sys_name"), jsonObject.getString("folder_name")));

            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
