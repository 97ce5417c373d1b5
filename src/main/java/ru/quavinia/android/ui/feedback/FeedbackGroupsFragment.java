/*
 * Lists the help categories grouped into sections, or the user's own open feedback tickets when
 * any exist. Each start loads the user's feedbacks first (request 602). If none come back, it
 * falls back to the category list (request 600), which is regrouped and sorted before reaching
 * FeedbackAdapter. Tapping a category opens photo verification, a send screen, or, for the
 * synthetic exit entry, a logout confirmation. Deleting the last ticket card swaps the view back
 * to the category list, and logout resets the stored auth state and finishes the activity.
 */
package ru.quavinia.android.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.object.FeedbackGroup;
import ru.quavinia.android.object.UserFeedback;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;

public class FeedbackGroupsFragment extends ProgressFragment {

    static {
        Param.create("screen", "feedback");
    }

    private LinearLayoutManager layoutManager;
    private RecyclerView groupsList;
    private FeedbackAdapter adapter;
    private SectionItemDecorator sectionDecorator;
    /**
     * Maps a group's service value to its display name, matched against category icon URLs for
     * section headers.
     */
    private Map<String, String> groupNames = new HashMap<>();
    /**
     * Insertion-ordered, so the order in which groups are put here becomes the on-screen section
     * order.
     */
    private Map<String, List<FeedbackCategory>> categoriesByGroup = new LinkedHashMap<>();
    LinearLayout userFeedbacksContainer;

    /**
     * Set in onCreateView and read from the logout worker thread to reach the activity.
     */
    Fragment self;
    String exitLabel;

    final void logout() {
        // The whole logout, and so the confirmation tap, has no effect unless AppPreferences
        // reports a logged-in user.
        if (getParentFragmentManager() != null) {
            // Log the user out
            if (AppPreferences.getInstance().isLoggedIn()) {
                // The request is executed from a new thread rather than the caller's thread.
                new Thread() {
                    @Override
                    public void run() {
                        // request type 16: logout
                        MyLoveRequestManager.getInstance(self.getActivity())
                                .execute(new Request(16),
                                        new DefaultRequestListener(self.getActivity()) {
                                            @Override
                                            public void onRequestFinished(Request request,
                                                          Bundle resultData) {
                                                super.onRequestFinished(request, resultData);
                                                Log.d("FeedbackGroupsFragment", "------------> logout finished");
                                                // Success and generic error both end in
                                                // onLogoutDone, so the local session is cleared even
                                                // when the server call fails.
                                                onLogoutDone();
                                            }

                                            @Override
                                            public void handleGenericError() {
                                                super.handleGenericError();
                                                Log.d("FeedbackGroupsFragment", "------------> logout error");
                                                onLogoutDone();
                                            }
                                        }
                                );
                    }
                }.start();
            }
        } else {
            Log.d("FeedbackGroupsFragment", "---------------------> fragmentManager NULL");
        }
    }

    private void setupList() {
        adapter = new FeedbackAdapter(new ArrayList<>(), (FeedbackAdapter.FeedbackCallback) category -> {
                    Log.d("FeedbackGroupsFragment", "-----------------> feedback clicked: category = " + category.getDescription());
                    // An is_photo_verify option takes priority over every other path, including
                    // the exit entry, and opens photo confirmation with request code 1.
                    if (category.getOptions() != null && category.getOptions().contains("is_photo_verify")) {
                        PhotoConfirmationActivity.startWithText(FeedbackGroupsFragment.this, category.getDescription(), category.getHint(), category.getTitle(), 1);
                    } else {
                        Intent intent = null;
                        // The signed-in send screen needs both a non-empty auth token and the
                        // authorized flag; missing either one selects the unauthenticated variant.
                        if (!TextUtils.isEmpty(AppPreferences.getInstance().getAuthToken()) && AppPreferences.getInstance().isAuthorized()) {
                            Log.d("FeedbackGroupsFragment", "-----------------> start FeedbackSendActivity with auth");
                            intent = FeedbackSendActivity.createIntent(getActivity());
                        } else {
                            Log.d("FeedbackGroupsFragment", "-----------------> start FeedbackSendActivity NO auth");
                            intent = FeedbackSendUnauthActivity.createIntent(getActivity());
                        }
                        intent.putExtra("category", category);
                        // The exit entry never launches the prepared intent; it shows a
                        // confirmation dialog whose positive button calls logout.
                        if (category.getTitle().equals("exit")) {
                            QuestionDialog logoutDialog = QuestionDialog.createDialog();
                            logoutDialog.setMessageId(R.string.confirm_exit);
                            logoutDialog.setPositiveButton(R.string.exit_feedback, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logout();
                                }
                            });
                            logoutDialog.setNegativeButton(R.string.cancel, null);
                            logoutDialog.show(getParentFragmentManager(), "logout_dialog_tag");
                        } else {
                            // Request code 1 is what onActivityResult checks before reloading the
                            // ticket list.
                            startActivityForResult(intent, 1);
                        }
                    }
                }
        );
        layoutManager = new LinearLayoutManager(getActivity());
        groupsList.setLayoutManager(layoutManager);
        // Passing the adapter as the section callback lets the decorator ask it for section starts
        // and header text.
        sectionDecorator = new SectionItemDecorator(getResources().getDimensionPixelSize(R.dimen.base_4dp), false, adapter);
        groupsList.addItemDecoration(sectionDecorator);
        groupsList.addItemDecoration(new PaddingDividerItemDecorator(groupsList.getContext(), layoutManager.getOrientation()));
        groupsList.setAdapter(adapter);
    }

    /**
     * Shows the category list in place of the ticket container and asks the server for groups and
     * categories.
     */
    final void loadFeedbackGroups2() {
        userFeedbacksContainer.setVisibility(View.GONE);
        groupsList.setVisibility(View.VISIBLE);
        // request type 600: feedback groups and categories
        Request request = new Request(600);
        request.put("flags", "gesture_verification");

        Log.d("FeedbackGroupsFragment", "--------------> loadFeedbackGroups()");

        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);

                        showProgress();
                        // The group map is cleared and refilled in place, and the adapter keeps
                        // the same map instance, so headers see the new names.
                        groupNames.clear();
                        for (FeedbackGroup group : resultData.<FeedbackGroup>getParcelableArrayList("groups")) {
                            groupNames.put(group.getService(), group.getName());
                        }
                        adapter.setGroupNames(groupNames);

                        ArrayList<FeedbackCategory> allCategories = resultData.getParcelableArrayList("categories");
                        // When the result has no categories, the group names are already updated
                        // but the visible list is left unchanged.
                        if (allCategories == null) return;
                        categoriesByGroup.clear();
                        // Categories whose icon URL is "other" go straight into categoriesByGroup,
                        // and all others are collected here and appended afterwards. Groups named
                        // "other" therefore come first. Example: icon URLs [A, other, A, B] give
                        // the order other, A, B.
                        Map<String, List<FeedbackCategory>> temporaryCategories = new LinkedHashMap<>();
                        for (FeedbackCategory category : allCategories) {
                            if (!category.getIconUrl().equalsIgnoreCase("other")) {
                                if (temporaryCategories.containsKey(category.getIconUrl())) {
                                    temporaryCategories.get(category.getIconUrl()).add(category);
                                } else {
                                    List<FeedbackCategory> iconCategories = new LinkedList<>();
                                    iconCategories.add(category);
                                    temporaryCategories.put(category.getIconUrl(), iconCategories);
                                }
                            } else {
                                // The key check is case-sensitive, so "Other" and "other" end up
                                // as separate groups even though both pass the case-insensitive
                                // test.
                                if (categoriesByGroup.containsKey(category.getIconUrl()))
                                    categoriesByGroup.get(category.getIconUrl()).add(category);
                                else {
                                    List<FeedbackCategory> iconCategories = new LinkedList<>();
                                    iconCategories.add(category);
                                    categoriesByGroup.put(category.getIconUrl(), iconCategories);
                                }
                            }
                        }
                        categoriesByGroup.putAll(temporaryCategories);

                        ArrayList<FeedbackCategory> categories = new ArrayList<>();
                        for (Map.Entry<String, List<FeedbackCategory>> category : categoriesByGroup.entrySet()) {
                            List<FeedbackCategory> current = category.getValue();
                            // Sorts each group by ascending order value, in place. Example: orders
                            // [3, 1, 2] become [1, 2, 3]. Groups stay contiguous in the flat list,
                            // as isSectionStart requires.
                            Collections.sort(current, (o1, o2) -> o1.getOrder() - o2.getOrder());
                            categories.addAll(current);
                        }

                        // The synthetic exit entry is appended only for a user who is logged in,
                        // not authorized and has a non-zero uid. Its icon URL "exit" makes it a
                        // section of its own.
                        if (AppPreferences.getInstance().isLoggedIn() && !AppPreferences.getInstance().isAuthorized() && AppPreferences.getInstance().getUid() != 0) {
                            FeedbackCategory category = new FeedbackCategory();
                            category.setTitle("exit");
                            category.setDescription(exitLabel);
                            category.setIconUrl("exit");
                            categories.add(category);
                        }

                        adapter.setCategories(categories);
                    }
                });
    }

    /**
     * Loads the user's feedbacks and decides which of the two views to show.
     */
    private void loadUserFeedbacks2() {
        hideContent();

        Log.d("FeedbackGroupsFragment", "--------------> loadUserFeedbacks()");

        // request type 602: the user's own feedbacks
        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(602), new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                Log.d("FeedbackGroupsFragment", "----------------> loadUserFeedbacks() -> onRequestFinished()");
                if (!isAdded()) { // call before any other call.
                    return;
                }

                ArrayList<UserFeedback> userFeedbacks = resultData.getParcelableArrayList("myfeedback");

                // A null or empty list falls through to loadFeedbackGroups2, so the category list
                // appears only when the user has no feedbacks.
                if (userFeedbacks != null && !userFeedbacks.isEmpty()) {

                    groupsList.setVisibility(View.GONE);
                    userFeedbacksContainer.setVisibility(View.VISIBLE);
                    // Clearing first keeps repeated loads, from onStart and after a successful
                    // send, from stacking duplicate cards.
                    userFeedbacksContainer.removeAllViews();

                    View headerView = View.inflate(getActivity(), R.layout.grid_sticky_header_feedback, null);
                    TextView titleView = headerView.findViewById(android.R.id.text1);
                    titleView.setText(R.string.active);
                    // The header is the container's first child, which the deletion code relies on
                    // when it counts the remaining children.
                    userFeedbacksContainer.addView(headerView);

                    for (UserFeedback userFeedback : userFeedbacks) {
                        final View view = View.inflate(getActivity(), R.layout.block_user_feedback, null);

                        TextView categoryName = (TextView) view.findViewById(R.id.category_name);
                        TextView text = (TextView) view.findViewById(R.id.text);
                        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.delete_feedback);
                        TextView statusView = view.findViewById(R.id.status);


                        categoryName.setText(userFeedback.getCategoryName());
                        text.setText(userFeedback.getText());
                        statusView.setText(userFeedback.isInProgress() ? R.string.status_in_progress : R.string.status_in_queue);
                        userFeedbacksContainer.addView(view);
                        // Each card's delete button captures its own view and feedback, so the
                        // dialog removes exactly that card.
                        deleteButton.setOnClickListener(v -> {
                            QuestionDialog deleteDialog = QuestionDialog.createDialog();
                            deleteDialog.setMessageId(R.string.delete_feedback_confirm);
                            deleteDialog.setPositiveButton(R.string.ok, view12 -> {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_animation);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The card is removed after the hide animation ends, and
                                        // the delete request goes out at that point without
                                        // waiting for or checking its result.
                                        userFeedbacksContainer.removeView(view);
                                        // request type 603: delete a feedback, sent for each
                                        // removed card
                                        Request deleteFeedbackRequest = new Request(603);
                                        deleteFeedbackRequest.put("feedback_id", userFeedback.getId());
                                        MyLoveRequestManager.getInstance(getActivity()).execute(deleteFeedbackRequest,
                                                new DefaultRequestListener(getActivity())
                                        );
                                        // only the header is left
                                        if (userFeedbacksContainer.getChildCount() == 1) {
                                            userFeedbacksContainer.removeAllViews();
                                            userFeedbacksContainer.setVisibility(View.GONE);
                                            loadFeedbackGroups2();
                                            hideContent();
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                });
                                view.startAnimation(animation);
                            });
                            deleteDialog.setNegativeButton(R.string.cancel, null);
                            deleteDialog.show(getParentFragmentManager(), "FeedbackGroupsFragment");
                        });
                    }

                    // Hides the view with the id from getContentViewId, which is R.id.progress,
                    // once the ticket cards are built.
                    View singleView = getView().findViewById(getContentViewId());
                    if (singleView != null) {
                        singleView.setVisibility(View.GONE);
                    }
                } else {
                    loadFeedbackGroups2();
                }
            }
        });
    }

    /**
     * Hides the custom action bar and finishes the activity only when both are present, but resets
     * the stored session and calls AuthHelper.logout in every case.
     */
    private void onLogoutDone() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
            activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
            activity.getSupportActionBar().getCustomView().setVisibility(View.GONE);
            activity.finish();
        }
        AppPreferences.getInstance().setLoggedOut(true);
        // Stores auth state 101 together with user id 0, the first-run flag and a null token.
        AppPreferences.getInstance().setAuthState(101);
        AppPreferences.getInstance().setUserId(0);
        AppPreferences.getInstance().setFirstRun(true);
        AppPreferences.getInstance().setAuthToken(null);
        AuthHelper.logout(getActivity());
    }

    public static Fragment newInstance() {
        return new FeedbackGroupsFragment();
    }

    @Override
    public void onStart() {
        Log.d("FeedbackGroupsFragment", "-------------------> onStart() FeedbackSendActivity");
        super.onStart();

        // Runs on every start, so returning to this screen always reloads the tickets before it
        // can show categories.
        loadUserFeedbacks2();
    }

    @Override
    protected int getProgressViewId() {
        return R.id.feedback_groups;
    }

    @Override
    protected int getContentViewId() {
        return R.id.progress;
    }

    public void setupActionBarIfNeeded() {
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Expects the activity to have a support action bar; getSupportActionBar is used without a
     * null check.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBar = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);

        TextView actionBarTitle = (TextView) actionBar.findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.page_help));

        activity.getSupportActionBar().setCustomView(actionBar);

        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from request code 1 reloads the tickets; cancelled sends leave
        // the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
             loadUserFeedbacks2();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a container, so the root's layout parameters from the XML are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_feedback_groups, null);

        groupsList = (RecyclerView) rootView.findViewById(R.id.feedback_groups);
        userFeedbacksContainer = rootView.findViewById(R.id.user_feedbacks);

        setupActionBarIfNeeded();

        // The adapter and list must exist before onStart starts the loads, because the load
        // callbacks write into them.
        setupList();
        exitLabel = getString(R.string.exit_feedback);
        self = this;

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the decorator's cached sticky header so it is rebuilt for the new configuration.
        sectionDecorator.clearHeader();
    }


}
