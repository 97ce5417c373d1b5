/*
 * Asks the "comments" resource to run "comment-del" on one comment, identified by the object id,
 * object type and comment id from the request.
 */
package ru.quavinia.android.operations.comments;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class DeleteCommentOperation extends SingleOperation {
    public DeleteCommentOperation() {
        super("comments");
    }

    @Override
    public String getMethod() {
        return "comment-del";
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
