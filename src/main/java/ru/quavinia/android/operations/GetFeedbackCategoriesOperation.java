/*
 * Fetches feedback categories and the service groups they belong to, and returns both as
 * parcelable lists. The request forwards the caller's "flags" value. buildBundle first reads
 * "ordered_services" into FeedbackGroup objects, then reads "categories" and sorts them by the
 * position of their service in that group list, using GroupIndexPredicate for the lookup. The two
 * parts fail separately, so a JSON error in one still lets the other's key reach the bundle.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.object.FeedbackGroup;
import ru.quavinia.android.utils.JsonHelper;

public class GetFeedbackCategoriesOperation extends SingleOperation {

    public GetFeedbackCategoriesOperation() {
        super("feedback");
    }

    @Override
    public JSONObject getJsonParams() {
        JSONObject object = new JSONObject();
        // If reading flags throws, the empty object is still returned and the request goes out
        // without flags.
        try {
            object.put("flags", getRequest().getString("flags"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    protected Bundle buildBundle(final Object data) throws CustomRequestException {
        final Bundle result = super.buildBundle(data);
        final ArrayList<FeedbackGroup> groups = new ArrayList<>();

        try {
            // Groups are stored only after the whole array is read. A JSONException here leaves no
            // "groups" key, and the sort below sees only the groups read before the failure.
            JSONArray jGroups = ((JSONObject) data).getJSONArray("ordered_services");
            for (int i = 0, length = jGroups.length(); i < length; i++) {
                final JSONObject jGroup = jGroups.getJSONObject(i);
                groups.add(new FeedbackGroup(jGroup.getString("service"), jGroup.getString("title")));
            }
            result.putParcelableArrayList("groups", groups);
        } catch (JSONException ignored) {}

        try {
            ArrayList<FeedbackCategory> categories = new ArrayList<>();

            JSONArray jsonArray = ((JSONObject) data).getJSONArray("categories");

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject itemJson = jsonArray.getJSONObject(i);

                FeedbackCategory category = new FeedbackCategory();
                category.setTitle(itemJson.getString("category_id"));
                category.setDescription(itemJson.getString("name"));
                category.setCode(itemJson.getString("form"));
                category.setHint(itemJson.getString("text"));
                // order arrives as a string. A non-numeric value throws NumberFormatException,
                // which neither catch block handles.
                category.setOrder(Integer.parseInt(itemJson.getString("order")));
                // The service name is kept in the icon URL field, and the sort below matches it
                // against each FeedbackGroup's service.
                category.setIconUrl(itemJson.getString("service"));

                category.setOptions(JsonHelper.toStringList(itemJson.getJSONArray("flags")));
                categories.add(category);
            }

            // indexOf gives -1 for a service not in groups, so those categories come first.
            // Collections.sort is stable, so ties keep response order. For example, groups [A, B]
            // and categories with services B, X, A sort to X, A, B.
            Collections.sort(categories, (itemA, itemB) -> {
                int indexA = Iterables.indexOf(groups, new GroupIndexPredicate(itemA.getIconUrl()));
                int indexB = Iterables.indexOf(groups, new GroupIndexPredicate(itemB.getIconUrl()));

                return indexA - indexB;
            });

            // Not reached if any category fails to parse, so the bundle then has no "categories"
            // key; the error is only logged.
            result.putParcelableArrayList("categories", categories);
        } catch (JSONException e) {
            Log.d("error:", e.toString());
        }

        return result;
    }

    /**
     * Matches a group whose service equals the given string exactly. indexOf uses it to find a
     * category's group position.
     */
    static class GroupIndexPredicate implements Predicate<FeedbackGroup> {

        private String groupService;

        GroupIndexPredicate(String groupService) {
            this.groupService = groupService;
        }

        @Override
        public boolean apply(FeedbackGroup argument) {
            return argument.getService().equals(groupService);
        }
    }
}
