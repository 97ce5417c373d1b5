/*
 * Shows the user's own pending feedback items, and, once there are none, a list of feedback
 * categories grouped under sticky headers. onCreateView binds views and calls loadUserFeedbacks,
 * whose callback either builds one deletable row per item or falls through to loadFeedbackGroups.
 * That method fills groupNames and categoriesByGroup and hands a flattened, ordered category list
 * to FeedbackGroupsViewAdapter. Picking a category opens a send screen with request code 1, and a
 * RESULT_OK for that code restarts the flow from loadUserFeedbacks. Deleting the last item in the
 * user's list also leads to loadFeedbackGroups.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.activities.FeedbackSendActivity;
import ru.quavinia.android.activities.FeedbackSendUnauthActivity;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.object.FeedbackGroup;
import ru.quavinia.android.object.UserFeedback;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FeedbackGroupsFragment extends ProgressFragment {

    /**
     * Both fields are filled by the view injector during ButterKnife.inject and written by the
     * request callbacks, so they must be bound before any load starts.
     */
    StickyListHeadersListView groupsList;
    LinearLayout userFeedbacksView;

    /**
     * Caches a category row's TextView in the row's tag so getView skips the lookup when a row is
     * reused.
     */
    private static class ViewHolder {
        TextView text;
    }

    /**
     * Same caching for a section header's TextView, read back by getHeaderView.
     */
    private static class HeaderViewHolder {
        TextView headerText;
    }

    /**
     * Maps group id to display name. It is cleared and rebuilt on every group load, and
     * getHeaderView reads it to label each section.
     */
    private Map<String, String> groupNames = new HashMap<String, String>();
    /**
     * Group id to its categories. The LinkedHashMap keeps insertion order, which becomes the order
     * of sections on screen, with the other group placed first by loadFeedbackGroups.
     */
    private Map<String, List<FeedbackCategory>> categoriesByGroup = new LinkedHashMap<String, List<FeedbackCategory>>();

    /**
     * The progress and content ids are handed to ProgressFragment; the content is the sticky
     * category list, not the user's feedback block.
     */
    @Override
    int getProgressViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    int getContentViewId() {
        return ru.quavinia.android.R.id.feedback_groups;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout_ attributes are not turned into layout
        // params here.
        final View root = inflater.inflate(R.layout.fragment_feedback_groups, null);
        // Binding must come before loadUserFeedbacks, whose callbacks write to groupsList and
        // userFeedbacksView.
        ButterKnife.inject(this, root);

        setupActionBar();

        loadUserFeedbacks();

        return root;
    }

    /**
     * Sends request code 602 with the progress view shown; the callback reads the parcelable list
     * stored under "myfeedback". A missing or empty list skips straight to the category list.
     */
    private void loadUserFeedbacks() {
        showProgress();

        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(602), new DefaultRequestListener(getActivity()) {

            @Override
            public void a(Request request, Bundle resultData) {

                ArrayList<UserFeedback> userFeedbacks = resultData.getParcelableArrayList("myfeedback");

                // With no pending feedback, the progress view stays up until the callback of
                // loadFeedbackGroups hides it.
                if (userFeedbacks == null || userFeedbacks.isEmpty()) {
                    loadFeedbackGroups();
                } else {

                    // Cleared first because this method runs again after a feedback is sent, and
                    // rows would otherwise be appended twice. The header is added as child 0,
                    // which the delete path counts on.
                    userFeedbacksView.removeAllViews();
                    View header = View.inflate(getActivity(), R.layout.block_user_feedback_actives, null);
                    userFeedbacksView.addView(header);

                    // Each row captures its own feedback and root view, so its delete handler
                    // removes exactly that row and sends that item's id.
                    for (final UserFeedback userFeedback : userFeedbacks) {
                        final View root = View.inflate(getActivity(), R.layout.block_user_feedback, null);

                        TextView categoryName = (TextView) ButterKnife.findById(root, ru.quavinia.android.R.id.category_name);
                        TextView text = (TextView) ButterKnife.findById(root, ru.quavinia.android.R.id.text);
                        final ImageButton deleteFeedbackButton = (ImageButton) ButterKnife.findById(root, ru.quavinia.android.R.id.delete_feedback);
                        TextView status = (TextView) ButterKnife.findById(root, ru.quavinia.android.R.id.status);

                        categoryName.setText(userFeedback.getCategoryName());
                        text.setText(userFeedback.getText());
                        // isInProgress picks between the two status strings; anything not in
                        // progress is shown as queued.
                        status.setText(userFeedback.isInProgress() ? R.string.status_in_progress : R.string.status_in_queue);

                        userFeedbacksView.setVisibility(View.VISIBLE);
                        userFeedbacksView.addView(root);

                        deleteFeedbackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletion is confirmed first. Cancel is the neutral button with
                                // no listener, so it only closes the dialog.
                                new AlertDialog.Builder(getActivity())
                                        .setNeutralButton(R.string.cancel, null)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // The row is animated out, and it is removed and the
                                                // delete request sent only once the animation ends.
                                                Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_animation);
                                                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // Removing the row before the count check below lets
                                                        // the check see the list without it. For example,
                                                        // header plus one row is 2 children, and 1 after
                                                        // removal.
                                                        userFeedbacksView.removeView(root);

                                                        Request request = new Request(603);
                                                        request.put("feedback_id", userFeedback.getId());

                                                        // The delete request uses the plain listener, so
                                                        // nothing is reloaded from the server here; the
                                                        // local row removal is what the user sees.
                                                        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()));

                                                        // only the header is left: no active feedbacks anymore
                                                        if (userFeedbacksView.getChildCount() == 1) {

                                                            userFeedbacksView.removeAllViews();
                                                            userFeedbacksView.setVisibility(View.GONE);

                                                            // The category list is requested and progress shown;
                                                            // the callback of that request hides progress again.
                                                            loadFeedbackGroups();
                                                            showProgress();
                                                        }
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                                root.startAnimation(hideAnimation);
                                            }
                                        })
                                        .setMessage(R.string.delete_feedback_confirm)
                                        .show();
                            }
                        });
                    }

                    // Progress is hidden by finding the view directly. getView() is null once the
                    // fragment's view is gone, so that case is skipped. The category list is not
                    // requested in this branch.
                    View progressView = getView() != null ? getView().findViewById(getProgressViewId()) : null;
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Sends request code 600. The callback calls the base handler, hides progress and rebuilds
     * groupNames from "groups". Then, if "categories" is present, it regroups and orders the
     * categories and installs a new adapter.
     */
    private void loadFeedbackGroups() {
        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(600), new DefaultRequestListener(getActivity()) {

            @Override
            public void a(Request request, Bundle resultData) {

                super.a(request, resultData);

                hideProgress();

                groupNames.clear();
                ArrayList<FeedbackGroup> groups = resultData.getParcelableArrayList("groups");

                for (FeedbackGroup group : groups) {
                    groupNames.put(group.getId(), group.getName());
                }

                ArrayList<FeedbackCategory> categories = resultData.getParcelableArrayList("categories");

                // A missing categories list leaves the previous categoriesByGroup and adapter in
                // place.
                if (categories != null) {

                    categoriesByGroup.clear();

                    // "other" categories go first, all remaining groups are appended after them
                    Map<String, List<FeedbackCategory>> lastCategories = new LinkedHashMap<String, List<FeedbackCategory>>();

                    // Worked case with group/order pairs tech/2, Other/1, pay/1, tech/1: Other
                    // goes straight into categoriesByGroup, while tech and then pay go into
                    // lastCategories, so the section order becomes Other, tech, pay. The match
                    // ignores case, but each key keeps its own spelling, so "Other" and "other"
                    // would form two sections.
                    for (FeedbackCategory category : categories) {

                        if (!category.getGroup().equalsIgnoreCase("other")) {
                            if (lastCategories.containsKey(category.getGroup())) {
                                List<FeedbackCategory> categoryList = lastCategories.get(category.getGroup());
                                categoryList.add(category);
                                lastCategories.put(category.getGroup(), categoryList);
                            } else {
                                List<FeedbackCategory> categoryList = new LinkedList<FeedbackCategory>();
                                categoryList.add(category);
                                lastCategories.put(category.getGroup(), categoryList);
                            }
                        } else {
                            if (categoriesByGroup.containsKey(category.getGroup())) {
                                List<FeedbackCategory> categoryList = categoriesByGroup.get(category.getGroup());
                                categoryList.add(category);
                                categoriesByGroup.put(category.getGroup(), categoryList);
                            } else {
                                List<FeedbackCategory> categoryList = new LinkedList<FeedbackCategory>();
                                categoryList.add(category);
                                categoriesByGroup.put(category.getGroup(), categoryList);
                            }
                        }
                    }

                    // putAll appends the remaining groups after the other group because their keys
                    // are new to categoriesByGroup and insertion order is kept.
                    categoriesByGroup.putAll(lastCategories);

                    ArrayList<FeedbackCategory> list = new ArrayList<FeedbackCategory>();

                    // Flattens the map in section order into one list. Each section is first
                    // sorted in place, ascending by getOrder, so the example becomes Other/1,
                    // tech/1, tech/2, pay/1.
                    for (Map.Entry<String, List<FeedbackCategory>> entry : categoriesByGroup.entrySet()) {

                        List<FeedbackCategory> remoteList = entry.getValue();

                        Collections.sort(remoteList, new Comparator<FeedbackCategory>() {
                            public int compareCategories(FeedbackCategory feedbackCategory, FeedbackCategory feedbackCategoryOther) {

                                return feedbackCategory.getOrder() - feedbackCategoryOther.getOrder();
                            }

                            @Override
                            public int compare(FeedbackCategory feedbackCategory, FeedbackCategory feedbackCategoryOther) {
                                return compareCategories(feedbackCategory, feedbackCategoryOther);
                            }
                        });

                        list.addAll(remoteList);
                    }

                    // The callback can arrive after the fragment is detached; then getActivity()
                    // is null and the list is left untouched.
                    if (getActivity() != null) {
                        groupsList.setAdapter(new FeedbackGroupsViewAdapter(getActivity(), list));
                        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Both send screens get the chosen category as the "category"
                                // extra. A non-empty stored token selects FeedbackSendActivity,
                                // otherwise FeedbackSendUnauthActivity is used.
                                FeedbackCategory item = (FeedbackCategory) parent.getItemAtPosition(position);
                                Intent intent;
                                if (!TextUtils.isEmpty(AppPreferences.getInstance().getToken())) {
                                    intent = FeedbackSendActivity.createIntent(getActivity());
                                } else {
                                    intent = FeedbackSendUnauthActivity.createIntent(getActivity());
                                }
                                intent.putExtra("category", item);

                                // Request code 1 is what onActivityResult matches to reload the
                                // user's feedback.
                                startActivityForResult(intent, 1);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Backs the sticky list. The items are the flattened categories and each item's header comes
     * from its group, so sections rely on same-group items being adjacent, which the flattening in
     * loadFeedbackGroups provides.
     */
    class FeedbackGroupsViewAdapter extends ArrayAdapter<FeedbackCategory> implements StickyListHeadersAdapter {

        /**
         * getView below inflates list_item_feedback itself and does not use this resource.
         */
        public FeedbackGroupsViewAdapter(Context context, ArrayList<FeedbackCategory> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
        }

        /**
         * The header text is the group's name, looked up by the item's group id. An id missing
         * from groupNames gives null, which TextView shows as empty.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.grid_sticky_header_feedback, null);
                holder = new HeaderViewHolder();
                holder.headerText = (TextView) convertView.findViewById(ru.quavinia.android.R.id.header);

                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            FeedbackCategory item = getItem(position);

            holder.headerText.setText(groupNames.get(item.getGroup()));

            return convertView;
        }

        /**
         * The header id is the hash of the group string, so items with equal group strings share
         * one header and each change of group starts a new section.
         */
        @Override
        public long getHeaderId(int position) {
            FeedbackCategory item = getItem(position);
            return item.getGroup().hashCode();
        }

        /**
         * A recycled view without a holder tag is reused but gets a fresh holder. The lookup needs
         * text1 to exist in list_item_feedback.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FeedbackCategory item = getItem(position);

            ViewHolder holder;
            if (convertView == null || convertView.getTag() == null) {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.list_item_feedback, null);
                }

                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(android.R.id.text1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(item.getName());

            return convertView;
        }
    }

    /**
     * Drawer hosts are checked first so they get the drawer bar. Other ActionBarActivity hosts get
     * the simple bar, and any other host gets none.
     */
    public void setupActionBar() {
        if (getActivity() instanceof NavigationDrawerActivity) {
            setupDrawerActionBar((NavigationDrawerActivity) getActivity());
        } else if (getActivity() instanceof ActionBarActivity) {
            setupSimpleActionBar(((ActionBarActivity) getActivity()));
        }
    }

    /**
     * Only a RESULT_OK for request code 1 reloads. The reload starts from loadUserFeedbacks, which
     * decides again between showing the item list and the category list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadUserFeedbacks();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts the inflated action_bar_simple view into the bar as a custom view, with its title set
     * from what a(R.string.page_help) returns.
     */
    public void setupSimpleActionBar(ActionBarActivity activity) {
        activity.getSupportActionBar().a(false);
        activity.getSupportActionBar().c(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        ((TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title)).setText(a(R.string.page_help));

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().d(true);

    }
}
