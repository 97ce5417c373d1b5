/*
 * Builds a paged adapter in onCreateView, then in onActivityCreated binds it to the view model's
 * guests list and refresh state and starts a refresh. An item whose login is null gets the hidden
 * holder, whose click opens BuyVipActivity; every other item gets a full row. A full row shows the
 * name, age and city, the visit time, and an avatar only when allowed. Tapping it opens the
 * profile if the guest's states allow it, or shows a blocked toast otherwise.
 */
package ru.quavinia.android.ui.visitors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;

import ru.quavinia.android.Injection;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.repository.NetworkState;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Guest;

/**
 * The guests page of the visitors tab: who opened the user's profile, newest first; a guest the
 * user may not see is a hidden row that leads to VIP.
 */
public class GuestsFragment extends Fragment {

    private GuestsViewModel viewModel;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private View progressView;
    private GuestsAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guests, container, false);
        refreshLayout = view.findViewById(R.id.refresh_view);
        emptyView = view.findViewById(R.id.empty);
        progressView = view.findViewById(R.id.progress);
        RecyclerView recyclerView = view.findViewById(R.id.users_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), RecyclerView.VERTICAL));
        adapter = new GuestsAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this, Injection.provideGuestsViewModelFactory()).get(GuestsViewModel.class);
        viewModel.getGuests().observe(getViewLifecycleOwner(), guests -> {
            adapter.submitList(guests);
            // A null list counts as empty.
            emptyView.setVisibility(guests == null || guests.isEmpty() ? View.VISIBLE : View.GONE);
        });
        viewModel.getRefreshState().observe(getViewLifecycleOwner(), state -> {
            // The swipe spinner mirrors RUNNING. The separate progress view is hidden on the first
            // state change and stays hidden.
            boolean running = state != null && state.getStatus() == NetworkState.Status.RUNNING;
            refreshLayout.setRefreshing(running);
            progressView.setVisibility(View.GONE);
        });
        refreshLayout.setOnRefreshListener(viewModel::refresh);
        // The first load starts here, through the same refresh that the swipe uses.
        viewModel.refresh();
    }

    private void openGuest(Guest guest) {
        // The guest's states decide, and a blocked guest never opens the profile.
        if (UserUtil.isAllowed(guest.getStates())) {
            NavigationUtils.openProfileFromSource(getActivity(), guest.getLogin(), NavigationSource.guests);
        } else {
            UserUtil.showBlockedToast(getContext(), guest.getStates());
        }
    }

    private class GuestsAdapter extends PagedListAdapter<Guest, RecyclerView.ViewHolder> {

        private static final int TYPE_GUEST = 1;
        private static final int TYPE_HIDDEN = 2;

        GuestsAdapter() {
            super(new DiffUtil.ItemCallback<Guest>() {
                @Override
                public boolean areItemsTheSame(@NonNull Guest oldItem, @NonNull Guest newItem) {
                    // Identity is the pair of visit timestamp and login. String.valueOf turns a
                    // null login into "null", so hidden guests compare without a
                    // NullPointerException; getLastTms is dereferenced directly and must not be
                    // null.
                    return oldItem.getLastTms().equals(newItem.getLastTms())
                            && String.valueOf(oldItem.getLogin()).equals(String.valueOf(newItem.getLogin()));
                }

                @Override
                public boolean areContentsTheSame(@NonNull Guest oldItem, @NonNull Guest newItem) {
                    // Beyond identity, only the favorite flag is compared, so a change in name or
                    // avatar under the same timestamp and login doesn't rebind the row.
                    return areItemsTheSame(oldItem, newItem) && oldItem.isFavorite() == newItem.isFavorite();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            Guest guest = getItem(position);
            // A null item, a paging placeholder not yet loaded, also gets the hidden type;
            // onBindViewHolder leaves it unbound until the item arrives.
            return guest == null || guest.getLogin() == null ? TYPE_HIDDEN : TYPE_GUEST;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HIDDEN) {
                // Every hidden row gets the same click, which starts BuyVipActivity from the row's
                // context.
                return HiddenViewHolder.create(parent, v -> BuyVipActivity.start(v.getContext()));
            }
            return new GuestViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_visitor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Guest guest = getItem(position);
            if (guest == null) {
                return;
            }
            // The holder's class picks the bind, and holders are made per view type, so each
            // holder meets an item of its own kind.
            if (holder instanceof HiddenViewHolder) {
                ((HiddenViewHolder) holder).bind(guest);
            } else {
                ((GuestViewHolder) holder).bind(guest);
            }
        }
    }

    private class GuestViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView infoView;
        private final TextView lastVisitView;

        GuestViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.user_name);
            infoView = itemView.findViewById(R.id.user_info);
            lastVisitView = itemView.findViewById(R.id.last_visit);
        }

        void bind(Guest guest) {
            nameView.setText(guest.getName());
            String age = guest.getAge() == null ? "" : String.valueOf(guest.getAge());
            // With no city, only the age shows. Age 27 with no city shows "27"; a null age with a
            // city shows ", " followed by the city.
            infoView.setText(guest.getCity() == null || guest.getCity().isEmpty() ? age : age + ", " + guest.getCity());
            lastVisitView.setText(TimeUtils.formatTimeOfDay(guest.getLastTms()));
            // A photo shows once moderated, unless hidden as a strawberry.
            if (guest.getAvatar() != null && Boolean.TRUE.equals(guest.isModerated()) && !Boolean.TRUE.equals(guest.isStrawberry())) {
                // Reached only with an avatar, moderated TRUE and strawberry not TRUE; comparing
                // with Boolean.TRUE makes a null flag count as false. The photo is cropped to a
                // circle.
                GlideApp.with(avatarView).load(guest.getAvatar()).apply(RequestOptions.circleCropTransform())
                        .placeholder(R.drawable.ph_avatar_small).into(avatarView);
            } else {
                // Clearing cancels any load still running for a recycled row, so an earlier
                // guest's photo can't replace the sex-based default.
                GlideApp.with(avatarView).clear(avatarView);
                avatarView.setImageResource(UserUtil.getAvatarRes(guest.getSex()));
            }
            // The listener captures this guest and is reset on every bind, so a recycled row opens
            // the right profile.
            itemView.setOnClickListener(v -> openGuest(guest));
        }
    }
}
