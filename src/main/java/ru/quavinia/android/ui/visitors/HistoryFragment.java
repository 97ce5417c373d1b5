/*
 * Shows a paged history of profile views. Pages are requested through MyLoveRequestManager, each
 * returned page of UserHistoryView items is appended to users, and a copy is submitted to
 * HistoryUsersAdapter. Paging uses a cursor: the lastTmsUnix from each response goes back with the
 * next request, loading prevents overlapping requests, and endReached stops paging after an empty
 * page. Scrolling near the end, onStart and pull-to-refresh all end in loadNextPage. Row actions
 * send their own requests and flip favorite or mutual flags on the user object in place.
 */
package ru.quavinia.android.ui.visitors;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.ToastHelper;

public class HistoryFragment extends NavigationFragment {

    /**
     * Built only when null in setupRecyclerView, so when the view is recreated the same adapter
     * and its loaded rows are reused.
     */
    HistoryUsersAdapter adapter;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;

    private LinearLayoutManager layoutManager;
    private SectionItemDecorator sectionDecorator;

    /**
     * Paging cursor copied from the latest response. While it is null the next request is sent
     * without last_tms_unix.
     */
    private Long lastTmsUnix;

    private boolean loading = false;
    /**
     * Set once a page comes back empty; cleared by clearing the history or by reload.
     */
    boolean endReached = false;

    private LoadHistoryViewRequestListener loadListener;

    private boolean needsReload = false;

    /**
     * All pages loaded so far, in arrival order. It is null before the first page and after reload
     * or clearing, and updateAdapter treats null as a first load.
     */
    List<UserHistoryView> users = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setWithBottomPadding(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_history, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);

        setupRecyclerView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        swipeRefresh.setOnRefreshListener(this::reload);
    }

    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new HistoryUsersAdapter(new HistoryUsersAdapter.HistoryOnClickListener() {

                @Override
                public void onFavoriteClick(UserHistoryView user) {
                    toggleFavorite(user);
                }

                @Override
                public void onBlockClick(UserHistoryView user) {
                    toggleBlocked(user);
                }
            });
        }

        // The layout manager and decorators are created each time because they belong to the newly
        // inflated RecyclerView.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        sectionDecorator = new SectionItemDecorator(
                getResources().getDimensionPixelSize(R.dimen.base_4dp),
                true,
                adapter
        );
        recyclerView.addItemDecoration(sectionDecorator);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Example: 8 rows on screen, first visible position 40 and 50 items in total gives
                // 8 + 40 = 48 ≥ 47, so a page is requested. The lastViewedPos ≥ 0 check skips
                // NO_POSITION (-1), which is returned while no row is visible.
                int firstPosition = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int lastViewedPos = layoutManager.findFirstVisibleItemPosition();
                // load the next page once the list is within 3 items of its end
                if (firstPosition + lastViewedPos >= totalCount - 3 && lastViewedPos >= 0) {
                    // This runs on every scroll callback, and the loading and endReached checks in
                    // loadNextPage keep it from sending duplicate requests.
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // First time shown: start from the newest page. Later returns only hide the spinner and
        // refresh the empty state unless a reload was flagged.
        if (lastTmsUnix == null && !endReached) {
            loadNextPage();
        } else if (needsReload) {
            needsReload = false;
            reload();
        } else {
            progressBar.setVisibility(View.GONE);
            updateEmptyState();
        }
    }

    private void loadNextPage() {
        // Returns early while a request is in flight or after an empty page, so at most one page
        // request runs at a time.
        if (loading || endReached) {
            return;
        }
        loading = true;
        Request request = new Request(240);
        // The cursor is added only after a response has supplied one, so the first request carries
        // no last_tms_unix.
        if (lastTmsUnix != null) {
            request.put("last_tms_unix", lastTmsUnix);
        }
        // The previous listener is unregistered before the new one is made, so the fragment keeps
        // a single registered load listener that onDestroy can detach.
        MyLoveRequestManager.getInstance(getActivity()).unregisterListener(loadListener);
        loadListener = new LoadHistoryViewRequestListener(getActivity());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, loadListener);
    }

    /**
     * Clears endReached and any in-flight page, so a pull-to-refresh always requests the first
     * page again.
     */
    private void reload() {
        lastTmsUnix = null;
        users = null;
        endReached = false;
        loading = false;
        loadNextPage();
    }

    private void updateAdapter(List<UserHistoryView> query) {
        // A null users list marks a first load: a new list is started, and after submitting, the
        // view scrolls back to the top.
        boolean isFirstLoad = users == null;
        if (isFirstLoad) {
            users = new ArrayList<>();
        }
        users.addAll(query);
        // A new copy is submitted each time, so later addAll calls on users never change a list
        // the adapter was already given.
        adapter.submitList(Lists.newArrayList(users));

        if (isFirstLoad) {
            // The scroll is posted so it runs after the current work on the UI thread, once the
            // new list has been handed over.
            recyclerView.post(() -> layoutManager.scrollToPosition(0));
        }
        updateEmptyState();
        FirebaseCrashlytics.getInstance().log("3 ) HistoryFragment: updateAdapter: count items " + adapter.getItemCount());
    }

    /**
     * Receives page responses. The success callback and all four error callbacks clear loading, so
     * a failed page does not block paging for good.
     */
    class LoadHistoryViewRequestListener extends DefaultRequestListener {

        LoadHistoryViewRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) throws NullPointerException {
            super.onRequestCustomError(request, resultData);
            loading = false;
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
            super.onRequestConnectionError(request, statusCode);
            loading = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);

            // Bundle.getLong returns 0 for a missing key, so a response without a cursor keeps the
            // previous lastTmsUnix instead of restarting paging. Example: a response carrying
            // 12345 makes the next request send 12345.
            long unixTime = resultData.getLong("last_tms_unix");
            if (unixTime != 0) {
                lastTmsUnix = unixTime;
            }

            if (resultData.containsKey("users")) {
                ArrayList<UserHistoryView> query = resultData.getParcelableArrayList("users");
                // An empty page sets endReached, and paging stops until reload or clearing. The
                // empty page is still passed on, so an empty first load creates an empty users
                // list and the empty view appears.
                endReached = query.isEmpty();
                updateAdapter(query);
            } else {
                // Without a users key, neither users nor endReached changes; only the empty view
                // is refreshed.
                updateEmptyState();
            }

            loading = false;
        }

        @Override
        public void handleGenericError() {
            super.handleGenericError();
            loading = false;
        }

        @Override
        public void onRequestDataError(Request request) throws NullPointerException {
            super.onRequestDataError(request);
            loading = false;
        }
    }

    /**
     * Swaps the list for the empty view when there is no adapter or it has no rows. It runs after
     * every finished page response, when the screen is shown again, and after clearing.
     */
    final void updateEmptyState() {
        if (adapter == null || adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void toggleBlocked(final UserHistoryView user) {
        // The current mutual flag chooses which of the two requests is sent, and the viewer name
        // is sent as login.
        final Request request = new Request(user.isMutual() ? 259 : 258);
        request.put("login", user.getViewerName());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // If the fragment was detached before the response arrived, the method returns
                // without flipping the flag or showing a toast.
                FragmentActivity activity = getActivity();
                if (activity == null || !isAdded()) {
                    return;
                }
                // The flag flips locally only after the response. Becoming mutual also clears
                // favorite, so this toggle never leaves a user marked both ways.
                user.setMutual(!user.isMutual());
                if (user.isMutual()) {
                    user.setFavorite(false);
                    ToastHelper.showMutualAddedToast(activity, user.getAvatarUrl(), user.getThumbnailUrl());
                } else {
                    ToastHelper.showMutualRemovedToast(activity, user.getAvatarUrl(), user.getThumbnailUrl());
                }
                // The user objects are changed in place rather than through a new list, so the
                // whole list is rebound.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void toggleFavorite(final UserHistoryView user) {
        // Works like toggleBlocked but for the favorite flag: the flag chooses the request, and on
        // success becoming favorite clears mutual.
        final Request request = new Request(user.isFavorite() ? 257 : 256);
        request.put("login", user.getViewerName());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                FragmentActivity activity = getActivity();
                if (activity == null || !isAdded()) {
                    return;
                }
                user.setFavorite(!user.isFavorite());
                if (user.isFavorite()) {
                    user.setMutual(false);
                    ToastHelper.showFavoriteAddedToast(activity, user.getAvatarUrl(), user.getThumbnailUrl());
                } else {
                    ToastHelper.showFavoriteRemovedToast(activity, user.getAvatarUrl(), user.getThumbnailUrl());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showClearConfirmDialog() {
        if (adapter.isEmpty()) {
            return;
        }
        QuestionDialog dialog = QuestionDialog.createDialog();
        dialog.setMessageId(R.string.confirm_clean_views);
        dialog.setPositiveButton(R.string.ok, view -> {
            MyLoveRequestManager.getInstance(getActivity()).execute(new Request(661),
                    new DefaultRequestListener(getActivity()) {
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            // After the history is cleared on the server, the local list is
                            // dropped and endReached is reset so a later page starts a new list.
                            // The views are touched only while the fragment is still attached.
                            users = null;
                            adapter.submitList(null);
                            endReached = false;
                            if (isAdded()) {
                                updateEmptyState();
                            }
                        }
                    });
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show(getParentFragmentManager(), "HistoryFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load listener updates this fragment's views, so it is removed from the request
        // manager when the fragment is destroyed.
        MyLoveRequestManager.getInstance(getActivity()).unregisterListener(loadListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.history_menu, menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sectionDecorator.clearHeader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.delete) {
            showClearConfirmDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
