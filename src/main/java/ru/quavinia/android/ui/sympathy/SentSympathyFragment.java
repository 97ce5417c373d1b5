/*
 * Shows the sympathies the user has sent as a paged, day-sectioned list that can be pulled to
 * refresh, switching between the list, an empty view and a progress view. onCreateView caches the
 * views and sets up the toolbar. onViewCreated builds the adapter and turns its click streams into
 * profile navigation, a payment screen or a cancel dialog. onActivityCreated then gets the view
 * models and starts observing them. The click handlers reach viewModel only when they run, after
 * onActivityCreated has set it. A successful send or a successful payment result reloads the list,
 * and timer ticks make the adapter recompute remaining times.
 */
package ru.quavinia.android.ui.sympathy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.SympathySent;

public class SentSympathyFragment extends GalleryFragment {
    private SentSympathyViewModel viewModel;
    private ViewModelProvider.Factory viewModelFactory;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SympathyAdapter<SympathySent> adapter;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private View progressView;

    private SectionItemDecorator sectionDecorator;
    private LiveDataTimerViewModel timerViewModel;

    /**
     * Makes the layout's toolbar the activity's action bar with an up button, and hides the
     * built-in title because the custom title view carries the text. The cast throws
     * ClassCastException if the host activity is not an AppCompatActivity.
     */
    private void setupToolbar(View rootView) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView titleText = toolbar.findViewById(R.id.toolbar_title);
        titleText.setText(R.string.you_like);
        // Only the end padding is set, so in a right-to-left layout the offset lands on the left
        // side of the title.
        ViewCompat.setPaddingRelative(titleText, 0, 0, rootView.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public static SentSympathyFragment newInstance() {
        return new SentSympathyFragment();
    }

    /**
     * A null resource is ignored; only SUCCESS changes the list, ERROR stops the refresh
     * spinner and loader, keeps the old list on screen, and shows the empty view if there is none.
     */
    private void handleSympathiesResource(Resource<PagedList<SympathySent>> result) {
        if (result == null) {
            return;
        }

        switch (result.status) {
            case SUCCESS:
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);

                // A null list and an empty list are handled the same way: for example, size 0
                // makes the empty view visible and hides the RecyclerView.
                boolean listHasItems = result.data != null && result.data.size() > 0;
                emptyView.setVisibility(listHasItems ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(listHasItems ? View.VISIBLE : View.GONE);

                adapter.submitList(result.data);
                break;
            case ERROR:
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner is stopped right after refresh is requested, so it does not wait for the
        // reload; the SUCCESS branch of handleSympathiesResource stops it again when data arrives.
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.refresh();
            refreshLayout.setRefreshing(false);
        });

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // YOU_LIKE makes every bound row show its burn time or super-sympathy note.
        adapter = new SympathyAdapter<>(SympathyAdapter.Type.YOU_LIKE);
        VectorDrawableCompat superSymIcon = VectorDrawableCompat.create(
                recyclerView.getResources(),
                R.drawable.ic_sympathy_fire2,
                recyclerView.getContext().getTheme()
        );
        // This label is what lets the adapter hide the action on rows that are already super
        // sympathies, because bind compares actionTextResId with R.string.super_sympathy. It also
        // has to be set before setAdapter, because holders read the label and icon when they are
        // created.
        adapter.setActionStyle(R.string.super_sympathy, superSymIcon);
        adapter.getUserCardClicks().observe(this, (sympathy) -> {
            ProfileAlienActivity.start(getContext(), sympathy.getLogin(),
                    NavigationSource.sympathy.getPath(), null);
        });
        adapter.getActionClicks().observe(this, sympathy -> {
            // Request code 1 must match the case in onActivityResult, or a finished payment will
            // not refresh the list.
            PaySympathyActivity.startForResult(this, sympathy.getLogin(), sympathy.getName(), 1);
        });
        adapter.getCancelClicks().observe(this, sympathy -> {
            QuestionDialog dialog = QuestionDialog.createDialog();
            dialog.setMessageId(
                    sympathy.getSuperSympathy() ?
                    R.string.question_want_to_cancel_super_sympathy :
                    R.string.question_want_to_cancel_sympathy
            );
            // Confirming passes the login to setQuery, which starts the view model's send request;
            // the getSendResult observer reloads the list only on SUCCESS.
            dialog.setPositiveButton(R.string.yes, v -> viewModel.setQuery(sympathy.getLogin()));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show(getParentFragmentManager(), "dialog_cancel");
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        int headerOffset = getResources().getDimensionPixelSize(R.dimen.base_4dp);
        // The decorator asks the adapter for section starts (isSectionStart) and header text
        // (getHeaderId), and draws headers with the 4dp offset.
        sectionDecorator = new SectionItemDecorator<>(headerOffset, true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, so the same instance and its Listing survive
        // a recreation of the fragment's view.
        viewModelFactory = Injection.provideSentSympathyViewModelFactory();
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SentSympathyViewModel.class);

        // getSympathies builds a new mapped LiveData on each call, so it is called once here and
        // that single instance is observed.
        viewModel.getSympathies().observe(this, this::handleSympathiesResource);
        // Only SUCCESS reloads the list; loading, error and null states are ignored.
        viewModel.getSendResult().observe(this, sendState -> {
            if (sendState == null) {
                return;
            }
            switch (sendState.status) {
                case SUCCESS:
                    viewModel.refresh();
                    break;
                default:
                    break;
            }
        });

        // таймер для обновления оставшегося времени
        timerViewModel = ViewModelProviders
                .of(this)
                .get(LiveDataTimerViewModel.class);

        // The tick value itself is unused; each tick passes the current wall-clock time so every
        // row's remaining time is recomputed against it.
        timerViewModel.getElapsedSeconds().observe(this, aLong -> {
            final long now = System.currentTimeMillis();
            adapter.refreshBurnTimes(now);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the payment screen's request code 1 is handled, and only a RESULT_OK outcome
        // triggers a reload.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.refresh();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // These cached views are used by onViewCreated and handleSympathiesResource, so they must
        // be bound here, before those run.
        View view = inflater.inflate(R.layout.fragment_sympathy_list, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.users_list);
        emptyView = view.findViewById(R.id.empty);
        progressView = view.findViewById(R.id.progress);

        setupToolbar(view);
        initViews(view);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the section decorator's header after a configuration change such as a rotation.
        sectionDecorator.clearHeader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button finishes the whole host activity rather than popping a fragment back
        // stack.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
