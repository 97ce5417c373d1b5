/*
 * Fetches the comments of one object, whose type and id come from the request, and returns them
 * under "comment" as a nested Bundle. That Bundle maps each group key of reply.comments.comments
 * to a list of Comment objects, sorted by the value stored as createdAt. buildBundle walks the
 * groups and calls parseComment for each entry. Any JSONException outside the priority step aborts
 * with an APIException.
 */
package ru.quavinia.android.operations.comments;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Comment;
import ru.quavinia.android.operations.SingleOperation;

public final class CommentsOperation extends SingleOperation {
    public CommentsOperation() {
        super("comments");
    }

    /**
     * Fills a Comment using the key mapping written here, for example "comment_id" becomes
     * createdAt and "tms" becomes votes. Missing required keys throw a JSONException up to
     * buildBundle.
     */
    private Comment parseComment(JSONObject comment) throws JSONException {
        Comment mComment = new Comment();
        long createdAt = comment.getLong("comment_id");
        // isNull covers both an absent and a null "parent_id", and either case gives 0.
        long modifiedAt = comment.isNull("parent_id") ? 0 : comment.getLong("parent_id");
        long likesCount = comment.getLong("rating_plus");
        long replyCount = comment.getLong("rating_minus");
        long score = comment.getLong("user_id");
        long votes = comment.getLong("tms");
        String text = comment.getString("login");
        String authorName = comment.getString("name");
        String authorPhoto = comment.getString("sex");
        String quote = comment.getString("city_ru");
        String imageUrl = comment.getString("txt_safe");
        String avatarSmallUrl = comment.isNull("avatar_100") ? null : comment.getString("avatar_100");
        String avatarLargeUrl = comment.isNull("avatar_100") ? null : comment.getString("avatar_180");
        JSONObject rawAttachment = comment.getJSONObject("states");
        List<String> attachments = new LinkedList<String>();
        // Each value of the "states" object becomes one attachment string, and the keys themselves
        // are dropped.
        for (@SuppressWarnings("unchecked") Iterator<String> keys = rawAttachment.keys(); keys.hasNext(); ) {
            String key = keys.next();
            attachments.add(rawAttachment.getString(key));
        }
        mComment.setAttachments(attachments);
        // Only the presence of "del_tms" counts, so a key holding null still marks the comment as
        // flagged.
        boolean flagged = comment.has("del_tms");
        mComment.setQuote(quote);
        mComment.setCreatedAt(createdAt);
        mComment.setText(text);
        mComment.setAuthorName(authorName);
        mComment.setModifiedAt(modifiedAt);
        mComment.setReplyCount(replyCount);
        mComment.setLikesCount(likesCount);
        mComment.setAuthorPhoto(authorPhoto);
        mComment.setImageUrl(imageUrl);
        mComment.setScore(score);
        mComment.setVotes(votes);
        mComment.setAvatarSmallUrl(avatarSmallUrl);
        mComment.setAvatarLargeUrl(avatarLargeUrl);
        // The has() checks make an absent key yield false instead of throwing.
        mComment.setApproved(comment.has("moderated") && comment.getBoolean("moderated"));
        mComment.setHidden(comment.has("strawberry") && comment.getBoolean("strawberry"));
        mComment.setFlagged(flagged);
        try {
            // The int is narrowed to a byte, so values outside -128..127 wrap, e.g. 300 becomes
            // 44. A missing or non-numeric "bb_map" is only printed, and the priority keeps the
            // Comment's default.
            mComment.setPriority((byte) comment.getInt("bb_map"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mComment;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }

    @Override
    public JSONObject getJsonParams() {
        try {
            JSONObject jsonParams = new JSONObject();
            int objectType = getRequest().getInt("object_type");
            // The int type goes out as a string, e.g. 3 becomes "3", while object_id is sent as a
            // number.
            jsonParams.put("object_type", "" + objectType);
            jsonParams.put("object_id", getRequest().getLong("object_id"));
            return jsonParams;

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Bundle buildBundle(Object response) throws CustomRequestException {
        Bundle res = super.buildBundle(response);
        try {
            JSONObject rawRoot = (JSONObject) response;
            JSONObject rawComments = rawRoot.getJSONObject("comments");
            Bundle commentsMap = new Bundle();
            JSONObject comments = rawComments.getJSONObject("comments");
            for (@SuppressWarnings("unchecked") Iterator<String> rIter = comments.keys(); rIter.hasNext(); ) {
                String key = rIter.next();
                JSONObject commentOne = (JSONObject) comments.get(key);
                // names() returns null for an object with no keys; the loop condition guards this
                // and yields an empty list for that group.
                JSONArray commentsArray = commentOne.names();
                ArrayList<Comment> commentsList = new ArrayList<Comment>();

                for (int i = 0; commentsArray != null && i < commentsArray.length(); ++i) {
                    JSONObject comment = commentOne.getJSONObject(commentsArray.getString(i));
                    commentsList.add(parseComment(comment));
                }

                // Sorts ascending by createdAt, which holds "comment_id", so 7, 2, 5 become 2, 5,
                // 7. Equal values compare as 0, and Collections.sort keeps them in their original
                // order.
                Collections.sort(commentsList, new Comparator<Comment>() {
                    @Override
                    public int compare(Comment one, Comment another) {
                        if (another.getCreatedAt() == one.getCreatedAt()) {
                            return 0;
                        } else if (another.getCreatedAt() < one.getCreatedAt()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });

                // Each group is stored in the nested Bundle under the same key it had in the
                // reply.
                commentsMap.putParcelableArrayList(key, commentsList);
            }

            res.putParcelable("comment", commentsMap);

        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            // One bad entry fails the whole result, so no partial groups are returned.
            throw new APIException(0, "JSONException");
        }

        return res;
    }
}
