/*
 * The activity only reads the type extra and adds one fragment: SentSympathyFragment for sent,
 * ListFragment otherwise. ListFragment gets a paged Listing from the repository for received or
 * mutual, feeds its PagedList to SympathyAdapter and listens to the adapter's click streams. A
 * card tap opens the profile. The action and cancel buttons call the repository and, once the
 * answer arrives, re-run the listing's retry callback to reload the list. Swipe-to-refresh uses
 * the same callback.
 */
package ru.quavinia.android.ui.sympathy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.paging.Listing;
import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.vo.Resource;
import ru.quavinia.android.vo.Sympathy;

/**
 * The sympathy lists: received (1), mutual (2) and sent (3), one list per screen as the type in
 * the intent says.
 */
public class SympathyListsActivity extends BasicActivity {

    /**
     * Values of the "type" extra and argument. Only TYPE_SENT and TYPE_MUTUAL are tested, so any
     * other value ends up in ListFragment as a received list.
     */
    public static final int TYPE_RECEIVED = 1;
    public static final int TYPE_MUTUAL = 2;
    public static final int TYPE_SENT = 3;

    public static Intent createIntent(Context context, int type) {
        return new Intent(context, SympathyListsActivity.class).putExtra("type", type);
    }

    public static void start(Context context, int type) {
        context.startActivity(createIntent(context, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only the first time.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            // A missing extra defaults to the received list.
            int type = getIntent().getIntExtra("type", TYPE_RECEIVED);
            Fragment fragment = type == TYPE_SENT ? SentSympathyFragment.newInstance() : ListFragment.newInstance(type);
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }

    /**
     * The received or mutual sympathies, grouped by day: a received one can be answered (a like
     * back makes it mutual) or declined; a mutual one opens the chat.
     */
    public static class ListFragment extends Fragment {

        private SympathyRepository repository;
        private Listing<? extends Sympathy> listing;
        private SympathyAdapter<Sympathy> adapter;
        private SwipeRefreshLayout refreshLayout;
        private RecyclerView recyclerView;
        private View emptyView;

        static ListFragment newInstance(int type) {
            ListFragment fragment = new ListFragment();
            Bundle args = new Bundle();
            args.putInt("type", type);
            fragment.setArguments(args);
            return fragment;
        }

        private boolean isMutual() {
            // Read from the arguments each time, so it survives recreation; requireArguments
            // throws if the fragment was built without newInstance.
            return requireArguments().getInt("type") == TYPE_MUTUAL;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            repository = Injection.provideSympathyRepository();
            // The listing is made in onCreate rather than with the view, so it is kept across view
            // recreation while the fragment instance lives.
            listing = isMutual() ? repository.getMutualSympathies() : repository.getReceivedSympathies();
        }

        @SuppressWarnings("unchecked")
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_sympathy_list, container, false);
            refreshLayout = view.findViewById(R.id.refresh_view);
            recyclerView = view.findViewById(R.id.users_list);
            emptyView = view.findViewById(R.id.empty);
            // The layout's own progress view is hidden here and never shown again.
            view.findViewById(R.id.progress).setVisibility(View.GONE);

            AppCompatActivity activity = (AppCompatActivity) requireActivity();
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(isMutual() ? R.string.mutual_sympathy : R.string.likes_you);
            activity.setSupportActionBar(toolbar);
            // Assumes the host is an AppCompatActivity, since the cast above throws otherwise. The
            // action bar is set from this fragment's toolbar each time the view is made.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

            adapter = new SympathyAdapter<>(isMutual() ? SympathyAdapter.Type.MUTUAL_SYMPATHY : SympathyAdapter.Type.LIKES_YOU);
            adapter.setActionText(isMutual() ? R.string.write_message : R.string.sympathy_answer);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(adapter);
            refreshLayout.setOnRefreshListener(() -> {
                listing.getRetryCallback().call();
                // The spinner is dropped at once rather than waiting for the reload to finish.
                refreshLayout.setRefreshing(false);
            });

            // A card tap opens the profile with the sympathy navigation path and no further
            // argument.
            adapter.getUserCardClicks().observe(getViewLifecycleOwner(), sympathy ->
                    ProfileAlienActivity.start(getContext(), sympathy.getLogin(), NavigationSource.sympathy.getPath(), null));
            adapter.getActionClicks().observe(getViewLifecycleOwner(), sympathy -> {
                if (isMutual()) {
                    NavigationUtils.openChatForLogin(getActivity(), sympathy.getLogin(), 0);
                } else {
                    // a like back: the sympathy becomes mutual
                    reloadAfter(repository.updateSympathy(sympathy.getLogin(), false));
                }
            });
            // Declining clears the sympathy flag for that login, then reloads in the same way as
            // the answer path.
            adapter.getCancelClicks().observe(getViewLifecycleOwner(), sympathy ->
                    reloadAfter(repository.setSympathyFlag(sympathy.getLogin(), false)));
            ((LiveData<PagedList<Sympathy>>) (LiveData<?>) listing.getPagedList()).observe(getViewLifecycleOwner(), list -> {
                // The list arrives through an unchecked cast from the listing's wildcard type to
                // the adapter's Sympathy type, hence the suppression on the method.
                adapter.submitList(list);
                // A null list counts as empty, and the list and the empty view are never visible
                // together.
                boolean empty = list == null || list.isEmpty();
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            });
            return view;
        }

        /** When the answer has come back, the list is loaded again (an error is shown). */
        private void reloadAfter(LiveData<Resource<Object>> result) {
            // Observes the repository's LiveData for the life of the view. LOADING is skipped, and
            // both success and error end in a reload of the listing.
            result.observe(getViewLifecycleOwner(), resource -> {
                if (resource == null || resource.status == Resource.Status.LOADING) {
                    return;
                }
                if (resource.status == Resource.Status.ERROR) {
                    ToastHelper.showError(getContext(), resource.message == null ? getString(R.string.error_connection) : resource.message);
                }
                listing.getRetryCallback().call();
            });
        }

        @Override
        public boolean onOptionsItemSelected(@NonNull MenuItem item) {
            // The toolbar's up arrow closes the whole activity, which holds only this fragment.
            if (item.getItemId() == android.R.id.home) {
                requireActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
