/*
 * Shows notifications as a paged list: each page is fetched with request 239 through
 * MyLoveRequestManager and merged into an in-memory list, and a copy of that list goes to the
 * adapter. onCreateView builds the toolbar and the list, onStart asks for a page, and the scroll
 * listener asks for more near the end. The loading and allLoaded flags keep at most one request
 * running, and paging stops after an empty or keyless response. Each response's id is stored and
 * sent back as last_notify_id. Taps open profiles, a gift dialog, the photo viewer or sympathy
 * lists, and a delete result with request code 1 removes matching items.
 */
package ru.quavinia.android.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.object.notification.SympathyNotification;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.sympathy.SympathyListsActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;

public class NotificationsFragment extends NavigationFragment {

    private RecyclerView recyclerView;
    private NotificationsAdapter adapter = null;
    private View emptyView;
    private ProgressBar progressBar;
    /**
     * True from the moment a request is sent until the listener gets success or any error, so
     * scroll events and onStart cannot start a second request meanwhile.
     */
    private boolean loading = false;
    /**
     * Set once a response has an empty list or no notifications key; it is never reset here, so
     * from then on loadNotifications does nothing for this fragment instance.
     */
    private boolean allLoaded = false;
    /**
     * Items of every page loaded so far, in arrival order; null until onCreateView calls
     * updateAdapter with an empty page.
     */
    private List<BaseNotification> notifications = null;
    /**
     * Null before the first response that carries an id, so the first request has no
     * last_notify_id.
     */
    private Long lastNotificationId;
    private LinearLayoutManager layoutManager;
    /**
     * Login read in onCreate; the photo click handlers compare it, ignoring case, with a login
     * from the notification to decide isMyPhoto.
     */
    private String currentUserId;
    private SectionItemDecorator sectionDecorator;

    /**
     * Needs recyclerView, which onCreateView looks up just before calling this; it wires the click
     * listener, adapter, both decorators and the paging scroll listener.
     */
    private void setupRecyclerView() {
        NotificationsAdapter.NotificationOnClickListener listener = new NotificationsAdapter.NotificationOnClickListener() {
            @Override
            public void onSurpriseClick(SurpriseNotification item) {
                // The gift is rebuilt from the notification's own fields; the first, fourth and
                // last arguments are fixed, and the millisecond timestamp becomes a Date.
                Gift gift = new Gift(
                        0L,
                        item.getSurpriseUrl(),
                        item.getSurpriseText(),
                        false,
                        item.getCity(),
                        item.getAge(),
                        item.getUserId(),
                        item.getAvatarUrl(),
                        item.getTitle(),
                        item.getGender(),
                        item.getTags(),
                        item.isVerified(),
                        item.isPremium(),
                        new Date(item.getTimestamp()),
                        "");
                GiftDialogFragment.newInstance(gift, false).show(getParentFragmentManager(), "NotificationsFragment");
            }

            @Override
            public void onUserClick(BaseNotification item, boolean isFound) {
                // When isFound is false no profile is opened and only the notify_deleted toast is
                // shown.
                if (isFound) {
                    NavigationSource source = null;
                    // Maps the type string to a navigation source; both community types and any
                    // type not listed leave source null.
                    switch (item.getType()) {
                        case "surprise":
                            source = NavigationSource.surprise;
                            break;
                        case "diary-comment":
                            source = NavigationSource.diaryComment;
                            break;
                        case "article-comment":
                            source = NavigationSource.articleComment;
                            break;
                        case "photo-rate":
                            source = NavigationSource.photoVotes;
                            break;
                        case "photo-comment":
                            source = NavigationSource.photoComment;
                            break;
                        case "diary":
                            source = NavigationSource.diary;
                            break;
                        case "community-diary":
                        case "community-photo-comment":
                            break;
                    }

                    // Types without a source go through openProfile with the type prefixed by a
                    // dash, e.g. community-diary is passed as -community-diary.
                    if (source != null) {
                        NavigationUtils.openProfileFromSource(getActivity(), item.getUserId(), source);
                    } else {
                        NavigationUtils.openProfile(getActivity(), item.getUserId(), "-" + item.getType());
                    }
                } else {
                    ToastHelper.show(getActivity(), R.string.notify_deleted);
                }
            }

            @Override
            public void onPhotoRateClick(PhotoRateNotification item) {
                // For rate notifications the photo owner's login is compared with the current
                // login and also passed on as the login.
                boolean isMyPhoto = currentUserId.equalsIgnoreCase(item.getPhotoOwnerLogin());
                PhotoViewerActivity.startForResult(
                    NotificationsFragment.this,
                    0,
                    isMyPhoto,
                        item.getPhotoOwnerLogin(),
                        item.getTitle(),
                        item.getPhotoUrl(),
                        item.getRating(),
                        1
                );
            }

            @Override
            public void onSympathyClick(SympathyNotification item) {
                // Always opens the lists with the fixed argument 1; nothing from the tapped item
                // is used.
                SympathyListsActivity.start(
                        getContext(),
                        1
                );
            }

            @Override
            public void onPhotoCommentClick(PhotoCommentNotification item) {
                // For comment notifications the comment author is compared and passed on as the
                // login, and the photo id takes the place where rate clicks pass the rating.
                boolean isMyPhoto = currentUserId.equalsIgnoreCase(item.getCommentAuthor());
                PhotoViewerActivity.startForResult(
                        NotificationsFragment.this,
                        0,
                        isMyPhoto,
                        item.getCommentAuthor(),
                        item.getTitle(),
                        item.getPhotoUrl(),
                        item.getPhotoId(),
                        1);
            }
        };
        adapter = new NotificationsAdapter(listener);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Kept in a field so onConfigurationChanged can reach it.
        sectionDecorator = new SectionItemDecorator<>(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);

        // Loads the next page when the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Despite the name this is the position just past the last attached row: first
                // visible position plus attached children, e.g. 10 children from position 25 give
                // 35.
                int visibleItemCount = layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // With 50 items the threshold is 35, so the example above loads and position 20
                // (30 < 35) does not; a first position of -1 means nothing is laid out and is
                // skipped.
                if (visibleItemCount >= (totalItemCount - 15) && (layoutManager.findFirstVisibleItemPosition() >= 0))
                    loadNotifications();
            }
        });
    }

    /**
     * Items match by id with ==. This compares values since getSenderId returns a primitive.
     */
    private boolean containsNotification(BaseNotification notify) {
        for (BaseNotification notification : notifications) {
            // Because the match is on sender id, a new notification from a sender already in the
            // list is dropped even if it is a different notification.
            if (notification.getSenderId() == notify.getSenderId()) {
                return true;
            }
        }
        return false;
    }

    private void loadNotifications() {
        // Returns at once while a request is running or after the last page; otherwise it shows
        // the progress bar and sends the request.
        if (!loading && !allLoaded) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);

            // Set before the request goes out so scroll callbacks that fire meanwhile return
            // early.
            loading = true;

            Request request = new Request(239);
            // Later requests carry the id from the previous response; the first has none.
            if (lastNotificationId != null) {
                request.put(
                    "last_notify_id",
                    lastNotificationId
                );
            }

            FragmentActivity activity = getActivity();
            // The listener's callbacks clear loading and hide the progress bar on every outcome.
            MyLoveRequestManager.getInstance(activity).execute(
                    request,
                    new NotificationsFragment.LoadNotificationsRequestListener(activity)
            );
        }
    }

    /**
     * Appends one page to the accumulated list, updates the adapter and toggles the empty view.
     */
    private void updateAdapter(ArrayList<BaseNotification> notifications) {
        if (this.notifications == null) {
            this.notifications = new ArrayList<>();
        }

        // Only a list that is still empty takes the whole page unchecked, so duplicate senders
        // within the first page are kept, while later pages are filtered by containsNotification.
        if (this.notifications.size() > 0) {
            for (BaseNotification notification : notifications) {
                if (!containsNotification(notification)) {
                    this.notifications.add(notification);
                }
            }
        } else {
            this.notifications.addAll(notifications);
        }

        // A new list is built each time so the adapter receives an instance separate from
        // this.notifications.
        adapter.submitList(Lists.newArrayList(this.notifications));

        updateEmptyState();
        FirebaseCrashlytics.getInstance().log("3 ) NotificationsFragment: updateAdapter: count items " + adapter.getItemCount()) ;
    }

    private void updateEmptyState() {
        // A null or empty list hides the recycler and shows the empty view.
        boolean showEmpty = notifications == null || notifications.isEmpty();
        recyclerView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start; once a response has set lastNotificationId, a restart asks for the
        // page after it rather than reloading from the top.
        loadNotifications();
    }

    public int getTitleRes() {
        return R.string.page_notifications;
    }


    public void setupToolbar(View rootView) {
        // The cast requires the host to be an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(getTitleRes());
        // The title is shown in a custom TextView with base_72dp end padding, and the action bar's
        // own title is turned off below.
        int paddingEnd = rootView.getResources().getDimensionPixelSize(R.dimen.base_72dp);
        ViewCompat.setPaddingRelative(tvTitle, 0, 0, paddingEnd, 0);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Walks backwards so that removing an item does not shift the indexes still to be visited.
     * Comment notifications match on their photo id and rate notifications on their rating.
     */
    public void removeNotificationsById(long id){
        if(notifications!=null){
            for(int i = notifications.size(); i > 0; i-=1){
                BaseNotification notification = notifications.get(i - 1);
                // Example: id 42 removes every comment item with photo id 42 and every rate item
                // whose rating is 42; all other types stay.
                if(notifications.get(i - 1) instanceof PhotoCommentNotification?((PhotoCommentNotification) notification).getPhotoId() == id:((notifications.get(i - 1) instanceof PhotoRateNotification?((PhotoRateNotification) notification).getRating() == id:false))){
                    notifications.remove(notification);
                }
            }
            // Submits a new copy, as updateAdapter does.
            adapter.submitList(Lists.newArrayList(this.notifications));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and data is handled; -1 is the default for a missing
        // id extra and is never used as a match.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            long id = data.getLongExtra("id", -1);
            String action = data.getStringExtra("action");
            if("delete".equals(action) && id != -1){
                removeNotificationsById(id);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Read once per fragment instance, before the view and its click handlers exist.
        currentUserId = AppPreferences.getInstance().getLogin();
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        progressBar = rootView.findViewById(R.id.progress);
        emptyView = rootView.findViewById(R.id.notify);
        this.recyclerView = rootView.findViewById(R.id.notifications_list);

        setupToolbar(rootView);
        setupRecyclerView();
        // updateAdapter creates the empty list and would show the empty view; the next lines hide
        // it and the progress bar until the first response arrives.
        updateAdapter(new ArrayList<>());
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on sectionDecorator, which setupRecyclerView sets when onCreateView runs.
        sectionDecorator.clearHeader();
    }

    /**
     * Inner class, so its callbacks reach the fragment's views and paging fields directly; every
     * path hides the progress bar and clears loading.
     */
    class LoadNotificationsRequestListener extends DefaultRequestListener {

        LoadNotificationsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            progressBar.setVisibility(View.GONE);

            // A response without the notifications key ends paging outright; an empty list ends it
            // too but still goes through updateAdapter.
            if (resultData.containsKey("notifications")) {
                ArrayList<BaseNotification> list = resultData
                        .getParcelableArrayList("notifications");

                // E.g. a page of 20 items keeps paging open, a page of 0 closes it.
                allLoaded = list.isEmpty();

                updateAdapter(list);
            } else {
                allLoaded = true;
            }

            // The stored id changes only when the response has one; otherwise the next request
            // repeats the previous last_notify_id.
            if (resultData.containsKey("id")) {
                lastNotificationId = resultData.getLong("id");
            }

            loading = false;
            // Needed for the branch without the key, which skips updateAdapter.
            updateEmptyState();
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            super.onRequestConnectionError(request, statusCode);
            onRequestFailed();
        }

        @Override
        public void onRequestDataError(Request request) {
            super.onRequestDataError(request);
            onRequestFailed();
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            onRequestFailed();
        }

        /**
         * Errors leave allLoaded and lastNotificationId unchanged, so the next scroll or start
         * retries the same page.
         */
        private void onRequestFailed() {
            progressBar.setVisibility(View.GONE);
            loading = false;
        }
    }
}
