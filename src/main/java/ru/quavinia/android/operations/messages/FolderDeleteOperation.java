/*
 * Deletes a message folder with the folder-delete method on messages/folders, identifying it by
 * its sys_name. The result bundle is just what the base class builds.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class FolderDeleteOperation extends SingleOperation {

    public FolderDeleteOperation() {
        super("messages/folders");
    }

    @Override
    public String getMethod() {
        return "folder-delete";
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {

        try {
            JSONObject jsonObject = new JSONObject();
            // Both the sys_name and fate_name keys carry the request's sys_name value.
            jsonObject.put("sys_name", getRequest().getString("sys_name"));
            jsonObject.put("fate_name", getRequest().getString("sys_name"));

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        // The response adds no data beyond what the base class puts in the bundle.
        Bundle data = super.buildBundle(result);

        return data;
    }
}
