/*
 * Fetches the list of message folders from messages/folders without sending any JSON parameters.
 * The response's "folders" object maps each folder's sys_name key to its display name, and each
 * pair becomes a Folder. The list is always stored under the "folders" key of the result bundle,
 * and a JSON error becomes an APIException.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.SingleOperation;

public final class FoldersOperation extends SingleOperation {

    public FoldersOperation() {
        super("messages/folders");
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        // No parameters are sent, so every call asks for the same full folder list.
        return null;
    }

    @Override
    protected Bundle buildBundle(Object result) throws CustomRequestException {
        Bundle data = super.buildBundle(result);
        ArrayList<Parcelable> folders = new ArrayList<>();
        try {
            JSONObject jsonObject = (JSONObject) result;
            // If "folders" is missing, or holds something other than an object, the loop is
            // skipped and an empty list is still returned.
            if (jsonObject.has("folders")) {
                Object foldersObject = jsonObject.get("folders");

                if (foldersObject instanceof JSONObject) {
                    JSONObject accountsJSONObject = ((JSONObject) foldersObject);
                    Iterator<String> keys = accountsJSONObject.keys();
                    String key;
                    while (keys.hasNext()) {
                        // The key is the folder's sys_name and goes first into Folder, matching
                        // the order used when folders are added or renamed.
                        key = keys.next();
                        // Each value must be a plain string display name for this cast to succeed.
                        String value = (String) accountsJSONObject.get(key);
                        folders.add(new Folder(key, value));
                    }

                }
            }
            // Because the key always exists, callers can read it without checking whether the
            // response had any folders.
            data.putParcelableArrayList("folders", folders);


            return data;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }
}
