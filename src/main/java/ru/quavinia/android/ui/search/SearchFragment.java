/*
 * Shows the people the search finds, in a two-column grid that asks for the next page while the
 * user scrolls near its end, or on a map in its place. The page counter, the end flag and every
 * person loaded so far are static, so they are shared by every instance and outlive the fragment's
 * views. loadNextPage is the only place that asks the repository for data: it appends each
 * answered page to the shared list and hands the adapter a fresh copy. resetSearch clears that
 * state and, if a view is on screen, starts loading again from page one.
 */
package ru.quavinia.android.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dating.mylove.R;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.Injection;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.repository.SearchRepository;
import ru.quavinia.android.ui.gallery.PayGalleryActivity;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Resource;

/**
 * The people search: the people that the saved search settings find, page after page as the list
 * is scrolled, or on the map.
 */
public class SearchFragment extends Fragment implements SearchAdapter.SearchClickCallback {

    /**
     * Grid width in columns, used by the layout manager and as the full-row span in the span
     * lookup.
     */
    private static final int COLUMNS = 2;
    /** The next page is asked for this many rows before the end. */
    private static final int PRELOAD = 6;
    /** An ad row after this many people. */
    private static final int AD_INTERVAL = 10;

    /**
     * Where the search has got to: the page asked for next, and whether the last one came back
     * empty. Kept for the process, like the people found, so the list comes back as it was.
     */
    public static final class SearchOptions {
        /**
         * Starts at 1 and goes up by one after every page that is answered with data, empty pages
         * included.
         */
        private int page = 1;
        /**
         * Set when a page comes back empty. loadNextPage asks for nothing more until reset clears
         * it.
         */
        private boolean endReached;

        /** From the first page again. */
        public void reset() {
            page = 1;
            endReached = false;
        }
    }

    /**
     * Static, so the page reached survives a new fragment instance and is shared by all of them.
     */
    public static final SearchOptions searchOptions = new SearchOptions();
    /**
     * Every person loaded across all pages, in the order received. The adapter is only ever given
     * copies of this list.
     */
    private static final List<SearchResult> results = new ArrayList<>();
    /** The search on show, if any, told when the search starts over. */
    private static SearchFragment shown;

    private SearchAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private View mapView;
    private MapExecutor mapExecutor;
    /**
     * True while a page request is waiting for its answer, so scroll events cannot start a second
     * request for the same page.
     */
    private boolean loading;

    public static SearchFragment newInstance(Activity activity) {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        refreshLayout = view.findViewById(R.id.refresh_view);
        recyclerView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        mapView = view.findViewById(R.id.map);

        SearchViewModel viewModel = ViewModelProviders.of(this, Injection.provideViewModelFactory()).get(SearchViewModel.class);
        // Boolean.TRUE.equals treats a VIP value that is not yet known (null) as not VIP, so ads
        // start enabled until the observer below says otherwise.
        adapter = new SearchAdapter(this, Boolean.TRUE.equals(viewModel.isVip().getValue()), AD_INTERVAL);
        viewModel.isVip().observe(getViewLifecycleOwner(), vip -> adapter.setAdsEnabled(!vip));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMNS);
        // the first row (the raise button) and the ads take the whole width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 take one column and every other type takes both, so two
                // people share a row and anything else fills it.
                return adapter.getItemViewType(position) == 2 ? 1 : COLUMNS;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // With 40 items and PRELOAD 6, the next page is asked for once position 34 becomes
                // visible. loadNextPage itself drops repeated calls while loading or after the
                // end.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - PRELOAD) {
                    loadNextPage();
                }
            }
        });
        // Pull to refresh forgets every page loaded and asks for page one again.
        refreshLayout.setOnRefreshListener(() -> {
            resetSearch();
            loadNextPage();
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this view as the one resetSearch updates, until onDestroyView clears it.
        shown = this;
        // A recreated view shows the people already loaded at once, from a copy of the shared
        // list.
        adapter.setItems(new ArrayList<>(results));
        // Only a search that has nothing yet starts loading here; otherwise scrolling asks for the
        // next page.
        if (results.isEmpty()) {
            loadNextPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the page asked for is not delivered to this view any more
        loading = false;
        // The map callback is released together with the view. It is created only once the map has
        // been shown.
        if (mapExecutor != null) {
            mapExecutor.dispose();
        }
        // Cleared only if no newer view has taken the slot in the meantime.
        if (shown == this) {
            shown = null;
        }
    }

    /** Starts the search over from its first page (after the search settings have changed). */
    public static void resetSearch() {
        results.clear();
        searchOptions.reset();
        if (shown != null) {
            // Clears the flag so the request below is not blocked by a request for the old search
            // that is still pending.
            shown.loading = false;
            // The adapter is emptied before page one is asked for, so people from the old search
            // are not shown in the meantime.
            shown.adapter.setItems(null);
            shown.adapter.notifyDataSetChanged();
            shown.loadNextPage();
        }
    }

    private void loadNextPage() {
        // Nothing is asked for while a request is open or after an empty page has ended the
        // search.
        if (loading || searchOptions.endReached) {
            return;
        }
        loading = true;
        // Sends the login of the last person loaded along with the page number, or null when
        // nothing is loaded yet.
        String lastUser = results.isEmpty() ? null : results.get(results.size() - 1).getLogin();
        int requested = searchOptions.page;
        SearchRepository.getInstance().search(requested, lastUser).observe(getViewLifecycleOwner(), resource -> {
            // Loading states are skipped, and so is an answer for a page other than the one now
            // expected, such as one that arrives after the page counter has moved on.
            if (resource == null || resource.status == Resource.Status.LOADING || requested != searchOptions.page) {
                return;
            }
            // From here on the request counts as finished, whatever its outcome, so the next
            // scroll may ask again.
            loading = false;
            refreshLayout.setRefreshing(false);
            // On an error the page counter stays put, so the next attempt asks for the same page.
            // The server's message is shown if it sent one, otherwise a generic connection error.
            if (resource.status == Resource.Status.ERROR) {
                ToastHelper.showError(getContext(), resource.message == null ? getString(R.string.error_connection) : resource.message);
            } else if (resource.data != null) {
                // An empty page ends the search, and the counter still moves past it.
                searchOptions.endReached = resource.data.isEmpty();
                searchOptions.page++;
                results.addAll(resource.data);
                // A fresh copy again, so the adapter never holds the shared static list itself.
                adapter.setItems(new ArrayList<>(results));
                adapter.notifyDataSetChanged();
            }
            // The empty view follows the whole list, not the last page, so it also shows after an
            // error on the first page.
            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.map) {
            toggleMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The map of the people around: shown in place of the list, and back. */
    private void toggleMap() {
        // Each call flips between the map and the list: the map is shown exactly when it was
        // hidden.
        boolean show = mapView.getVisibility() != View.VISIBLE;
        mapView.setVisibility(show ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        // The map fragment and its callback are created only the first time the map is shown.
        // After that the existing child fragment is reused.
        if (show && getChildFragmentManager().findFragmentById(R.id.map) == null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // commitNow attaches the fragment at once, so getMapAsync can be called right after.
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commitNow();
            // The callback is told the screen it belongs to through the "source" extra.
            mapExecutor = new MapExecutor(requireContext(), new Intent().putExtra("source", "search"));
            mapFragment.getMapAsync(mapExecutor);
        }
    }

    @Override
    public void onItemClick(View view, SearchResult result, int position) {
        // Opens the profile of the login that was tapped, tagged as coming from the search.
        NavigationUtils.openProfileFromSource(getActivity(), result.getLogin(), NavigationSource.search);
    }

    @Override
    public void onUpButtonClick(View view) {
        UpPositionActivity.start(view.getContext());
    }

    @Override
    public void onGalleryClick(View view) {
        PayGalleryActivity.start(view.getContext());
    }
}
