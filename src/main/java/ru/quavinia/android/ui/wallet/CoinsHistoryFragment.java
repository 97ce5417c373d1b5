/*
 * Shows the user's coin history as a paged list grouped by day. Each view creation resets paging
 * and loads page 1; scrolling near the end calls loadNextPage, which sends one request at a time
 * and appends each non-empty page to a growing history that is resubmitted to the adapter. The
 * loading and endReached flags gate requests, the page number advances only on a non-empty reply,
 * and requestGeneration makes callbacks of a request from an earlier view return early.
 */
package ru.quavinia.android.ui.wallet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;
import com.google.common.collect.Lists;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.network.RequestUtil;

public class CoinsHistoryFragment extends NavigationFragment {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private PaymentHistoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SectionItemDecorator sectionDecorator;

    /**
     * One-based number of the next page to request; advanced only after a non-empty page arrives.
     */
    private int page = 1;
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * Incremented in onCreateView; each request remembers the value it started with, and its
     * callbacks return early if it has changed since.
     */
    private int requestGeneration = 0;

    private List<CashHistory> history = null;

    public static CoinsHistoryFragment newInstance() {
        return new CoinsHistoryFragment();
    }

    private void hideProgress() {
        // Network callbacks can arrive after the fragment is detached, so the view is touched only
        // while it is added.
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(R.string.buy_coins_history);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ViewCompat.setPaddingRelative(textView, 0, 0, view.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupRecyclerView() {
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        sectionDecorator = new SectionItemDecorator<>(getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This holds the count of laid-out children, and lastVisibleItemPosition holds the
                // first visible position; their sum is the position just past the last laid-out
                // row.
                int firstVisibleItemPosition = layoutManager.getChildCount();

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Request the next page when the list is scrolled close to its end
                if (firstVisibleItemPosition + lastVisibleItemPosition >= totalItemCount - 3) {
                    // With 8 children from position 10 in a list of 20, 18 >= 17 requests the next
                    // page; findFirstVisibleItemPosition returns -1 when nothing is laid out,
                    // which skips the request, and repeated scroll events are held back by the
                    // loading flag.
                    if (lastVisibleItemPosition >= 0) {
                        loadNextPage();
                    }
                }
            }
        });
    }


    private void loadNextPage() {
        // A request in flight or a list already at its end makes this a no-op.
        if (!loading && !endReached) {
            this.loading = true;

            Map<String, Object> params = new HashMap<>();
            params.put("page", page);
            String url = RequestUtil.buildRequest("pay/cash", "history", params);

            showProgress();
            // Captured so the callbacks can tell whether the view was rebuilt after this request
            // was sent.
            final int generation = requestGeneration;
            Application.getCashModelApi().getCashHistory(url).enqueue(new Callback<List<CashHistory>>() {
                @Override
                public void onResponse(@NonNull Call<List<CashHistory>> call, @NonNull Response<List<CashHistory>> response) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    hideProgress();
                    // An unsuccessful or bodiless reply only clears loading, leaving page and
                    // endReached unchanged, so a later scroll asks for the same page again.
                    if (response.body() != null && response.isSuccessful()) {
                        List<CashHistory> payments = response.body();
                        if (!payments.isEmpty()) {
                            page++;
                            endReached = false;
                            appendHistory(payments);
                        } else {
                            // An empty page ends paging until the view is rebuilt.
                            endReached = true;
                            // Appending nothing still resubmits the current list to the adapter.
                            appendHistory(new ArrayList<>());
                        }
                    }
                    loading = false;
                }

                @Override
                public void onFailure(@NonNull Call<List<CashHistory>> call, @NonNull Throwable t) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    // A failure also keeps the page number, so the next scroll near the end asks
                    // for the same page again.
                    loading = false;
                    hideProgress();
                    FirebaseCrashlytics.getInstance().log("6 ) CoinHistory: load payment list Retrofit error" + t.getLocalizedMessage());
                }
            });
        }
    }

    protected void showProgress() {
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void appendHistory(List<CashHistory> newItems) {
        if (history == null) {
            history = new ArrayList<>();
        }
        history.addAll(newItems);
        // A fresh copy goes to the adapter on each call, so the list it holds is never the one
        // being appended to.
        adapter.submitList(Lists.newArrayList(history));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coins_history, container, false);
        recyclerView = view.findViewById(R.id.payment_history_list);
        progressBar = view.findViewById(R.id.progress);

        setupToolbar(view);

        // Paging restarts from the first page whenever the view is rebuilt; a reply to the old
        // view's request is dropped.
        page = 1;
        endReached = false;
        loading = false;
        history = null;
        requestGeneration++;
        // A new adapter for each view starts the list empty, and the history is rebuilt from page
        // 1.
        adapter = new PaymentHistoryAdapter();
        adapter.notifyDataSetChanged();

        setupRecyclerView();
        // The first page is requested at once; later pages come only from scrolling.
        loadNextPage();
        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sectionDecorator.clearHeader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation closes the hosting activity.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
