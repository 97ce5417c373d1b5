/*
 * Posts a comment through method "comment-add" under "comments". The body carries the object type,
 * the object id and the text, plus an optional parent id when the request holds one.
 */
package ru.quavinia.android.operations.media;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class AddObjectCommentOperation extends SingleOperation {

    public AddObjectCommentOperation() {
        super("comments");
    }

    @Override
    public String getMethod() {
        return "comment-add";
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject result;

        try {
            result = new JSONObject();
            // object_type is sent as a string and object_id as a long.
            result.put("object_type", getRequest().getString("object_type"));
            result.put("object_id", getRequest().getLong("object_id"));
            result.put("text", getRequest().getString("text"));
            // parent_id is added only when the request contains it, so a reply to another comment
            // carries it and a top-level comment omits the key.
            if (getRequest().contains("parent_id"))
                result.put("parent_id", getRequest().getLong("parent_id"));
        } catch (JSONException e) {
            // If put throws JSONException, the method returns null instead of a partial body.
            return null;
        }

        return result;
    }
}
