/*
 * Asks the "comments" resource to run "comment-undel" on one comment, identified by the object id,
 * object type and comment id from the request.
 */
package ru.quavinia.android.operations.comments;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class RestoreCommentOperation extends SingleOperation {
    public RestoreCommentOperation() {
        super("comments");
    }

    @Override
    public String getMethod() {
        return "comment-undel";
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            // A JSONException from any put returns null, not a partially filled object.
            return new JSONObject()
                    .put("object_id", getRequest().getLong("object_id"))
                    .put("object_type", getRequest().getString("object_type"))
                    .put("comment_id", getRequest().getLong("comment_id"));
        } catch (JSONException e) {
            return null;
        }
    }
}
