/*
 * Shows people-search results in five grids, one per Mode, with only the current mode's grid
 * visible. On creation the saved search settings are fetched. Their reply builds an adapter and a
 * SearchOptions pager for every mode and then selects the saved mode, which clears that mode,
 * shows its grid, sends the choice to the server and requests its first page. Further pages come
 * from loadResults, which allows one request at a time for all modes together. Scrolling near a
 * grid's end asks for the next page, and a RESULT_OK return from the screens opened with request
 * code 1 restarts the current mode from page 1.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.dating.mylove.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.activities.Application;
import ru.quavinia.android.activities.NavigationDrawerActivity;
import ru.quavinia.android.activities.ProfileSettingsActivity;
import ru.quavinia.android.activities.SearchOnMapActivity;
import ru.quavinia.android.activities.SearchSettingsActivity;
import ru.quavinia.android.activities.UpPositionActivityWithHistory;
import ru.quavinia.android.adapters.SearchPeopleAdapter;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.model.search.settings.SearchSettings;
import ru.quavinia.android.repository.SearchRepository;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.RequestUtil;

/**
 * Clicks from all five grids arrive at onItemClick. The LoaderCallbacks methods here create and
 * handle no loader.
 */
public class SearchFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{

    /**
     * profileWait is shown in place of profileSpace while settings or a page are pending.
     * showProfileWait and showProfileContent always switch the two together.
     */
    View profileWait;

    View profileSpace;

    /**
     * The grids are filled by setupAdapters, and applyMode makes exactly one of them visible.
     */
    GridView gridViewAll;

    GridView gridViewNewby;

    GridView gridViewOnline;

    GridView gridViewRecently;

    GridView gridViewSearchMe;

    Button emptyResultButton;

    Spinner searchModeSpinner;

    LinearLayout emptyResultNotification;

    TextView emptyResultSuggestionText;

    /**
     * Holds the last settings reply; its mode gives the initial spinner position.
     */
    SearchSettings searchSettings;


    /**
     * Declaration order matters. Spinner position i and the zero-based mode value from the
     * settings reply both map to Mode.values()[i]. The entries must therefore stay in the order of
     * R.array.search_mode_values and of that numbering.
     */
    public enum Mode {
        all,
        online,
        newby,
        recently,
        searchme }

    /**
     * The mode whose grid is shown. Server responses are applied to the options and adapter of
     * the mode that was requested.
     */
    Mode mode = Mode.all;

    /**
     * The zero-based mode from the settings reply. It is used both as a Mode ordinal and as a
     * spinner position.
     */
    int modeIndex = 0;

    /**
     * True while a search request is in flight. It is shared by all modes, so any other
     * loadResults call returns at once until the reply or the failure clears it.
     */
    private volatile Boolean loading = false;

    /**
     * null when the user's rank is hidden. Otherwise it holds the formatted rank string given to
     * every adapter.
     */
    private String rankText;

    // loads the next page of the current mode when the list end is near
    AbsListView.OnScrollListener currentModeScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Unlike DynamicDownloadScrollListener, this listener has no zero-count check and
            // pages whatever mode is current at the time it fires.
            if (view != null && view.getLastVisiblePosition() >= totalItemCount - 6) {
                loadResults(currentMode());
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    private Mode currentMode() {
        return mode;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Setup Spinner
    /////////////////////////////////////////////////////////////////////////////////////////////
    private ArrayList<String> modeNames = new ArrayList<>();

    /**
     * Labels are appended in array order without clearing the list first. Label i is shown for
     * Mode.values()[i].
     */
    void initModeNames() {
        String[] array = getResources().getStringArray(R.array.search_mode_values);
        for(String s : array) {
            modeNames.add(s);
        }
    }

    /**
     * modeNames must already be filled and searchModeSpinner injected before this runs.
     */
    private void setupSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(i(), R.layout.spinner_text_search_item, modeNames);

        adapter.setDropDownViewResource(R.layout.spinner_text_search_item);
        searchModeSpinner.setAdapter(adapter);

        searchModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at -1, so the first selection the spinner reports is always acted on. After
            // that, reselecting the same position does nothing.
            int selectedPosition = -1;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (selectedPosition != position) {
                    // mode is set before clearResults and applyMode run. A reply still in flight
                    // for the old mode then sees mode differing from its own and starts the load
                    // for the new mode that the loading guard skipped.
                    mode = Mode.values()[position];
                    //reset actual results
                    clearResults(Mode.values()[position]);
                    //show the grid of the mode and load its results
                    applyMode(Mode.values()[position]);
                }
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Adapters
    /////////////////////////////////////////////////////////////////////////////////////////////
    private SearchPeopleAdapter allAdapter;

    private SearchPeopleAdapter newbyAdapter;

    private SearchPeopleAdapter onlineAdapter;

    private SearchPeopleAdapter recentlyAdapter;

    private SearchPeopleAdapter searchMeAdapter;

    /**
     * Builds a fresh options object, adapter and scroll listener for every mode, so paging of all
     * modes restarts at page 1. It runs from the settings reply. Until then every adapter field is
     * null, which is why appendResults, clearResults and refreshAdapters check adapters for null.
     */
    final void setupAdapters() {
        boolean rankVisible = AppPreferences.getInstance().isRankVisible();
        int userRank = AppPreferences.getInstance().getRank();

        if (!rankVisible) {
            rankText = null;
        } else {
            rankText = getString(R.string.rank_string, NumberUtil.format(userRank));
        }

        allOptions = new SearchOptions();
        allAdapter = new SearchPeopleAdapter(i().getApplicationContext(), new ArrayList<SearchResult>(),
                rankText);

        // Each grid gets a listener bound to its own mode rather than the current one, so
        // scrolling a grid pages only that grid's results.
        gridViewAll.setOnScrollListener(new DynamicDownloadScrollListener(Mode.all));
        gridViewAll.setOnItemClickListener(this);
        gridViewAll.setAdapter(allAdapter);

        onlineOptions = new SearchOptions();
        onlineAdapter = new SearchPeopleAdapter(i().getApplicationContext(), new ArrayList<SearchResult>(),
                rankText);

        gridViewOnline.setAdapter(onlineAdapter);
        gridViewOnline.setOnScrollListener(new DynamicDownloadScrollListener(Mode.online));
        gridViewOnline.setOnItemClickListener(this);

        newbyOptions = new SearchOptions();
        newbyAdapter = new SearchPeopleAdapter(i().getApplicationContext(), new ArrayList<SearchResult>(),
                rankText);

        gridViewNewby.setAdapter(newbyAdapter);
        gridViewNewby.setOnScrollListener(new DynamicDownloadScrollListener(Mode.newby));
        gridViewNewby.setOnItemClickListener(this);

        recentlyOptions = new SearchOptions();
        recentlyAdapter = new SearchPeopleAdapter(i().getApplicationContext(), new ArrayList<SearchResult>(),
                rankText);

        gridViewRecently.setAdapter(recentlyAdapter);
        gridViewRecently.setOnScrollListener(new DynamicDownloadScrollListener(Mode.recently));
        gridViewRecently.setOnItemClickListener(this);

        searchMeOptions = new SearchOptions();
        searchMeAdapter = new SearchPeopleAdapter(i().getApplicationContext(), new ArrayList<SearchResult>(),
                rankText);

        gridViewSearchMe.setAdapter(searchMeAdapter);
        gridViewSearchMe.setOnScrollListener(new DynamicDownloadScrollListener(Mode.searchme));
        gridViewSearchMe.setOnItemClickListener(this);
    }

    /**
     * Recomputes rankText the same way setupAdapters does and pushes it into each adapter that
     * already exists. Adapters not yet built are skipped.
     */
    private void refreshAdapters() {
        boolean rankVisible = AppPreferences.getInstance().isRankVisible();
        int userRank = AppPreferences.getInstance().getRank();

        if (!rankVisible) {
            rankText = null;
        } else {
            rankText = getString(R.string.rank_string, NumberUtil.format(userRank));
        }

        if (allAdapter != null) {
            allAdapter.setRankText(rankText);
            allAdapter.notifyDataSetChanged();
        }

        if (newbyAdapter != null) {
            newbyAdapter.setRankText(rankText);
            newbyAdapter.notifyDataSetChanged();
        }

        if (onlineAdapter != null) {
            onlineAdapter.setRankText(rankText);
            onlineAdapter.notifyDataSetChanged();
        }

        if (recentlyAdapter != null) {
            recentlyAdapter.setRankText(rankText);
            recentlyAdapter.notifyDataSetChanged();
        }

        if (searchMeAdapter != null) {
            searchMeAdapter.setRankText(rankText);
            searchMeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the waiting view only if the fragment's condition n() holds.
     */
    private void showProfileWait() {
        if (n()) {
            profileSpace.setVisibility(View.GONE);
            profileWait.setVisibility(View.VISIBLE);
        }
    }

    final void showProfileContent() {
        if (n()) {
            profileSpace.setVisibility(View.VISIBLE);
            profileWait.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the empty-result notice only when the adapter has no items. For searchme, a different
     * hint is shown and the settings button is hidden. The hint is chosen from the current mode
     * field, not from the adapter passed in.
     */
    private void updateEmptyState(SearchPeopleAdapter adpt) {
        if (n()) {
            if (adpt.getCount() == 0) {
                if (mode == Mode.searchme) {
                    emptyResultSuggestionText.setText(a(R.string.empty_searchme_result_addition));
                    emptyResultButton.setVisibility(View.GONE);
                } else {
                    emptyResultSuggestionText.setText(a(R.string.empty_search_result_addition));
                    emptyResultButton.setVisibility(View.VISIBLE);
                }
                emptyResultNotification.setVisibility(View.VISIBLE);
            } else {
                emptyResultNotification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null adapter (before setupAdapters has run) drops the page silently. An empty list still
     * refreshes the empty-result notice, which is how an end-of-results reply makes it appear.
     */
    private void appendResults(SearchPeopleAdapter adpt, List<SearchResult> list) {
        if (adpt != null) {
            adpt.addAll(list);
            adpt.notifyDataSetChanged();
            updateEmptyState(adpt);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment Container Layout
    /////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.inject must come before setupToolbar, showProfileWait and setupSpinner,
        // because all three use the injected views.
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.inject(this, rootView);
        setupToolbar();

        showProfileWait();

        setupSpinner();
        e(true);

        return rootView;
    }

    /**
     * Callers clear the mode first (the spinner listener, loadSettings and onActivityResult all
     * do), so the request started here asks for page 1 with no user.
     */
    private void applyMode(Mode mode) {
        switch (mode) {
            case all:
                gridViewAll.setVisibility(View.VISIBLE);
                gridViewOnline.setVisibility(View.GONE);
                gridViewNewby.setVisibility(View.GONE);
                gridViewRecently.setVisibility(View.GONE);
                gridViewSearchMe.setVisibility(View.GONE);
                break;
            case online:
                gridViewAll.setVisibility(View.GONE);
                gridViewOnline.setVisibility(View.VISIBLE);
                gridViewNewby.setVisibility(View.GONE);
                gridViewRecently.setVisibility(View.GONE);
                gridViewSearchMe.setVisibility(View.GONE);
                break;
            case newby:
                gridViewAll.setVisibility(View.GONE);
                gridViewOnline.setVisibility(View.GONE);
                gridViewNewby.setVisibility(View.VISIBLE);
                gridViewRecently.setVisibility(View.GONE);
                gridViewSearchMe.setVisibility(View.GONE);
                break;
            case recently:
                gridViewAll.setVisibility(View.GONE);
                gridViewOnline.setVisibility(View.GONE);
                gridViewNewby.setVisibility(View.GONE);
                gridViewRecently.setVisibility(View.VISIBLE);
                gridViewSearchMe.setVisibility(View.GONE);
                break;
            case searchme:
                gridViewAll.setVisibility(View.GONE);
                gridViewOnline.setVisibility(View.GONE);
                gridViewNewby.setVisibility(View.GONE);
                gridViewRecently.setVisibility(View.GONE);
                gridViewSearchMe.setVisibility(View.VISIBLE);
                break;
        }
        //send mode to server
        saveSearchMode(mode);
        // If another request is running, this returns at once. That request's reply then starts
        // the load for the mode that is current when it finishes.
        loadResults(mode);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // API
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void loadSettings() {
        // Results are observed on AndroidSchedulers.mainThread(), so both consumers may touch
        // views.
        SearchRepository.getSearchSettings()
            .b(Schedulers.b())
            .a(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<CommandResponse>() {
                @Override
                public void accept(CommandResponse response) throws Exception {
                    if (n() && response.getResult() != null) {
                        // A reply with a null result is ignored and leaves profileWait showing.
                        searchSettings = (SearchSettings) response.getResult();
                        if (n()) {
                            //internal value from zero
                            modeIndex = searchSettings.getSettings().getMode();
                            // Adapters are built before any mode is applied, so the first page has
                            // an adapter to land in.
                            setupAdapters();
                            //this force load first result and then set selected mode
                            if (searchModeSpinner.getSelectedItemPosition() == modeIndex) {
                                mode = Mode.values()[modeIndex];
                                clearResults(mode);
                                applyMode(mode);
                            }
                            searchModeSpinner.setSelection(modeIndex);
                            showProfileContent();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // On failure, the content view replaces the waiting view. No adapters are
                    // built, so later pages have nowhere to go.
                    if (n()) {
                        ToastHelper.showError(h(), R.string.error_default);
                        showProfileContent();
                    }
                    throwable.printStackTrace();
                    Crashlytics.logException(throwable);
                }
            });
    }

    /**
     * At most one flag is "on", and for Mode.all all four are empty strings. The key "newbly"
     * carries the newby flag, matching the keys loadResults sends. The reply is only logged, so a
     * failed save does not affect the loaded results.
     */
    private void saveSearchMode(final Mode mode) {
        Map<String, Object> params = new HashMap<>();
        params.put("online", mode == Mode.online ? "on" : "");
        params.put("newbly", mode == Mode.newby ? "on" : "");
        params.put("recently", mode == Mode.recently ? "on" : "");
        params.put("searchme", mode == Mode.searchme ? "on" : "");

        String saveSettings = RequestUtil.buildRequest("search", "set-settings", params);

        Application.getApi().executeCommand(saveSettings).enqueue(new Callback<ResultEmpty>() {
            @Override
            public void onFailure(Call<ResultEmpty> call, Throwable t) {
                Log.e("SearchFragment", "Retrofit error:" + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ResultEmpty> call, Response<ResultEmpty> response) {
                if (response.body() != null) {
                    if (response.isSuccessful()) {
                        if (response.body().getError() == null) {
                            ResultEmpty resultEmpty = response.body();
                            // Success is logged only when the result is present and empty. A reply
                            // with an error logs the error message instead.
                            if (resultEmpty.getResult() != null && resultEmpty.getResult().size() == 0) {
                                Log.e("SearchFragment", "Set search mode = " + mode);
                            }
                        } else {
                            Log.e("SearchFragment", response.body().getError().getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Paging state for one mode: the next page number, the id of the last user received, and
     * whether an empty page has been seen. reset returns it to page 1 with no user and no end.
     */
    static class SearchOptions {
        // search page number, default 1
        private int page = 1;
        // user for page request (by page number)
        private String user = null;

        /**
         * Set by an empty reply. While true, loadResults sends no request for that mode until
         * reset or a new SearchOptions replaces it.
         */
        private boolean endReached = false;

        public int getPage() {
            return page;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public void setEndReached(boolean endReached) {
            this.endReached = endReached;
        }

        public void incrementPage() {
            this.page++;
        }

        public String getUser() {
            return user;
        }

        public void reset() {
            this.page = 1;
            this.user = null;
            this.endReached = false;
        }

        public boolean isEndReached() {
            return endReached;
        }
    }

    private ArrayList<SearchResult> allResults = new ArrayList<>();
    private SearchOptions allOptions = new SearchOptions();

    private ArrayList<SearchResult> onlineResults = new ArrayList<>();
    private SearchOptions onlineOptions = new SearchOptions();

    private ArrayList<SearchResult> newbyResults = new ArrayList<>();
    private SearchOptions newbyOptions = new SearchOptions();

    private ArrayList<SearchResult> recentlyResults = new ArrayList<>();
    private SearchOptions recentlyOptions = new SearchOptions();

    private ArrayList<SearchResult> searchMeResults = new ArrayList<>();
    private SearchOptions searchMeOptions = new SearchOptions();

    /**
     * Every Mode has a case, so no enum value reaches the final return null. clearResults and
     * loadResults call methods on the result without checking it.
     */
    private SearchOptions getOptions(Mode mode) {
        switch (mode) {
            case all:
                return allOptions;
            case newby:
                return newbyOptions;
            case online:
                return onlineOptions;
            case recently:
                return recentlyOptions;
            case searchme:
                return searchMeOptions;
        }
        return null;
    }

    /**
     * Unlike getOptions, this returns null for every mode until setupAdapters has run.
     */
    private SearchPeopleAdapter getAdapter(Mode mode) {
        switch (mode) {
            case all:
                return allAdapter;
            case newby:
                return newbyAdapter;
            case online:
                return onlineAdapter;
            case recently:
                return recentlyAdapter;
            case searchme:
                return searchMeAdapter;
        }
        return null;
    }

    /**
     * Empties this mode's list and adapter and resets its paging, so its next loadResults requests
     * page 1 with no user. The other modes keep their results and paging.
     */
    private void clearResults(Mode mode) {
        switch (mode) {
            case all:
                allResults.clear();
                if (allAdapter != null) {
                    allAdapter.clear();
                }
                break;
            case newby:
                newbyResults.clear();
                if (newbyAdapter != null) {
                    newbyAdapter.clear();
                }
                break;
            case online:
                onlineResults.clear();
                if (onlineAdapter != null) {
                    onlineAdapter.clear();
                }
                break;
            case recently:
                recentlyResults.clear();
                if (recentlyAdapter != null) {
                    recentlyAdapter.clear();
                }
                break;
            case searchme:
                searchMeResults.clear();
                if (searchMeAdapter != null) {
                    searchMeAdapter.clear();
                }
                break;
        }
        SearchOptions options = getOptions(mode);
        options.reset();
    }

    /**
     * Bound to the search_on_map click by the view injector. The extra "source" is set to
     * "search".
     */
    void searchOnMap() {
        startActivity(new Intent(i(), SearchOnMapActivity.class).
                putExtra("source", "search"));
    }

    /**
     * Request code 1 makes a RESULT_OK return reload the current mode in onActivityResult.
     */
    void openSearchSettings() {
        startActivityForResult(new Intent(i(), SearchSettingsActivity.class), 1);
    }

    /**
     * Sends one page request for mode unless a request is already running or the mode's end has
     * been reached. On the first call, page is 1 and user is null, so only the four flags are
     * sent. A reply of 20 results raises page to 2 and stores the 20th result's user id. The next
     * call then adds page=2, ps_page=1 and ps_user with that id.
     */
    public void loadResults(final Mode mode) {
        if (!loading) {
            loading = true;
            SearchOptions options = getOptions(mode);
            // No request is made at the end, but the empty-result notice is refreshed for the
            // mode's adapter.
            if (options.isEndReached()) {
                loading = false;
                updateEmptyState(getAdapter(mode));
            } else {
                Map<String, Object> params = new HashMap<>();

                // Page 1 sends no page parameters at all.
                if (options.getPage() > 1) {
                    int page = options.getPage();
                    //page
                    params.put("page", page);
                    // page start from zero
                    params.put("ps_page", page - 1);
                }

                //user
                if (options.getUser() != null) {
                    params.put("ps_user", options.getUser());
                }

                //common
                params.put("online", mode == Mode.online ? "on" : "");
                params.put("newbly", mode == Mode.newby ? "on" : "");
                params.put("recently", mode == Mode.recently ? "on" : "");
                params.put("searchme", mode == Mode.searchme ? "on" : "");

                // A null action is passed here, whereas saveSearchMode passes "set-settings".
                String loadResultsRequest = RequestUtil.buildRequest("search", null, params);
                Application.getApi().search(loadResultsRequest).enqueue(new Callback<List<SearchResult>>() {
                    @Override
                    public void onFailure(Call<List<SearchResult>> call, Throwable t) {
                        // loading is cleared first so a later scroll can retry. Unlike onResponse,
                        // a failure does not start a load for a mode switched to in the meantime.
                        loading = false;
                        if (n()) {
                            ToastHelper.showError(h(), R.string.error_default);
                        }
                        showProfileContent();
                        Log.e("SearchFragment", "loadSearchResult error: " + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call<List<SearchResult>> call, Response<List<SearchResult>> response) {
                        // Runs even when the body is null. In that case the paging state is left
                        // as it was and nothing is appended.
                        showProfileContent();
                        if (response.body() != null) {
                            List<SearchResult> list = response.body();

                            // The page goes to the adapter and paging of the mode that was
                            // requested, even if the mode was switched during the request.
                            SearchOptions options = getOptions(mode);
                            SearchPeopleAdapter adapter = getAdapter(mode);
                            //updating result if has records and append to adapter
                            if (list.size() > 0) {
                                int max = list.size();
                                // The last result's user id anchors the next page through ps_user.
                                SearchResult lastResult = list.get(max - 1);
                                options.incrementPage();
                                options.setEndReached(false);
                                options.setUser(lastResult.getUserId());
                                appendResults(adapter, list);
                            } else {
                                // An empty page marks the end and appends nothing. That still runs
                                // updateEmptyState, so a mode with no results shows its notice.
                                options.setEndReached(true);
                                appendResults(adapter, new ArrayList<SearchResult>());
                            }
                        }
                        // Cleared before the follow-up check, so the loadResults call below is not
                        // blocked by this request's own guard.
                        loading = false;
                        // If the mode changed during the request, the new mode's load was skipped
                        // by the loading guard, so it is started here.
                        if (mode != currentMode()) {
                            loadResults(currentMode());
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the spinner labels and starts the settings request whose reply builds the adapters.
     */
    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        initModeNames();
        loadSettings();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (n()) {
                        showProfileWait();
                        clearResults(mode);
                        refreshAdapters();
                        applyMode(mode);
                    }
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Replaces the action bar content with a custom view that has the search title and a settings
     * icon. The icon starts SearchSettingsActivity with request code 1, just as openSearchSettings
     * does.
     */
    public void setupActionBar(ActionBarActivity actionBarActivity) {
        actionBarActivity.getSupportActionBar().a(false);
        actionBarActivity.getSupportActionBar().c(false);

        LayoutInflater mInflater = LayoutInflater.from(actionBarActivity);

        // Inflated with a null parent, so the view is not attached until setCustomView below.
        View mCustomView = mInflater.inflate(R.layout.action_bar_with_images, null);

        TextView titleTextView = (TextView) mCustomView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        if (n()) {
            titleTextView.setText(a(R.string.search_title));
        }

        ImageView settingsImageView = (ImageView) mCustomView
                .findViewById(ru.quavinia.android.R.id.second_image);
        settingsImageView.setImageResource(R.drawable.ic_action_settings_dark);

        settingsImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(i(), SearchSettingsActivity.class), 1);
            }
        });

        actionBarActivity.getSupportActionBar().setCustomView(mCustomView);
        actionBarActivity.getSupportActionBar().d(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean a(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.a(item);
        }
    }

    /**
     * NavigationDrawerActivity is tested first. Both branches pass the activity to setupActionBar,
     * and an activity of neither type gets no custom bar.
     */
    public void setupToolbar() {
        if (i() instanceof NavigationDrawerActivity) {
            setupActionBar((NavigationDrawerActivity) i());
        } else if (i() instanceof ActionBarActivity) {
            setupActionBar((ActionBarActivity) i());
        }
    }

    /**
     * ButterKnife.reset runs the injector's reset, setting every bound view field to null before
     * the superclass method runs.
     */
    @Override
    public void e() {
        //unbind views
        ButterKnife.reset(this);
        super.e();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // OnItemClick Listener
    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is handled apart from the results. It opens UpPositionActivityWithHistory
        // when rank is visible, otherwise ProfileSettingsActivity, both with request code 1. Other
        // positions open the profile of the clicked SearchResult, and items of any other type are
        // ignored.
        if (position > 0) {
            Object obj = adapterView.getAdapter().getItem(position);

            if (obj instanceof SearchResult) {
                final SearchResult selectedSearchResult = (SearchResult) obj;

                // The profile is opened through AppViewsHelper.post rather than called directly
                // inside the click callback.
                AppViewsHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        NavigationUtils.openProfile(i(),
                                selectedSearchResult.getUserId(),
                                NavigationSource.search);
                    }
                });
            }
        } else {
            Intent intent;

            if (AppPreferences.getInstance().isRankVisible()) {
                intent = new Intent(i(), UpPositionActivityWithHistory.class);
            } else {
                intent = new Intent(i(), ProfileSettingsActivity.class);
            }

            this.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void s() {
        // The rank text is reapplied from preferences to every adapter already built, so a rank
        // change made on another screen shows here.
        super.s();
        if (n()) {
            refreshAdapters();
        }
    }


    /**
     * Extends Universal Image Loader's PauseOnScrollListener, built with pauseOnScroll false and
     * pauseOnFling true. It pages only the mode it was created for.
     */
    class DynamicDownloadScrollListener extends PauseOnScrollListener implements
            AbsListView.OnScrollListener {

        private Mode mode;

        DynamicDownloadScrollListener(Mode mode) {
            super(ImageLoader.getInstance(), false, true);
            this.mode = mode;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // page-down -> load next page of this listener's mode

            if (view != null && view.getLastVisiblePosition() >= totalItemCount - 6 && totalItemCount != 0) {
                // With 30 items loaded, reaching last visible position 24 (30 - 6) requests the
                // next page. The totalItemCount != 0 check keeps an empty grid from requesting.
                // Repeated scroll events during a request stop at loadResults' loading guard.
                loadResults(mode);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
}
