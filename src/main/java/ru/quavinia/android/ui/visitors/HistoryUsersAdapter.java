/*
 * Adapter for the view-history list. It diffs rows with DiffUtil, groups them into sections by
 * view date for the sticky headers, and binds them through the inner ViewHolder. Each row offers
 * favorite and block in two ways, swipe buttons and a long-press context menu. Both ways call
 * HistoryOnClickListener and log an analytics event tagged with the visits_history source and the
 * way used. The adapter reads the user's flags only to choose icons, menu items and event names;
 * the listener does the toggling.
 */
package ru.quavinia.android.ui.visitors;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;
import com.xenione.libs.swipemaker.SwipeLayout;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HalfRightCoordinatorLayout;

class HistoryUsersAdapter extends StickyTimeAdapter<UserHistoryView, HistoryUsersAdapter.ViewHolder> {

    private final HistoryOnClickListener clickListener;

    /**
     * Shared by all rows as the source parameter on every analytics event this adapter sends.
     */
    private static final Param sourceParam = Param.create("source", "visits_history");

    HistoryUsersAdapter(HistoryOnClickListener clickListener) {
        super(new DiffUtil.ItemCallback<UserHistoryView>() {
            @Override
            public boolean areContentsTheSame(UserHistoryView oldItem, UserHistoryView newItem) {
                // Content compares the newcomer, favorite and block flags that the row shows.
                return ObjectsCompat.equals(oldItem.isNewcomer(), newItem.isNewcomer())
                        && ObjectsCompat.equals(oldItem.isFavorite(), newItem.isFavorite())
                        && ObjectsCompat.equals(oldItem.isMutual(), newItem.isMutual())
                        && ObjectsCompat.equals(oldItem.isBlocked(), newItem.isBlocked());
            }

            @Override
            public boolean areItemsTheSame(UserHistoryView oldItem, UserHistoryView newItem) {
                return ObjectsCompat.equals(oldItem.getViewerName(), newItem.getViewerName());
            }
        });
        this.clickListener = clickListener;
    }

    @Override
    public boolean isSectionStart(int position) {
        return position == 0
                || getItem(position).getViewDate() != getItem(position - 1).getViewDate();
    }

    @Override
    public CharSequence getHeaderId(int position, View headerView) {
        UserHistoryView user = getItem(position);
        return TimeUtils.formatDayMonth(headerView.getContext(), user.getViewDate());
    }

    /**
     * HistoryFragment uses this to choose the empty view and to skip the clear dialog.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserHistoryView item = getItem(position);
        holder.bind(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_visitor, parent, false);
        return new ViewHolder(layoutView);
    }

    interface HistoryOnClickListener {

        void onBlockClick(UserHistoryView user);

        void onFavoriteClick(UserHistoryView user);
    }

    /**
     * Holds one row's views and the user last bound to it. The context menu and its item clicks
     * read that field, so they act on whichever user the row shows now.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {

        private UserHistoryView user;

        private final View cardView;
        SwipeLayout foregroundLayout;
        ImageView avatar;
        ImageView onlineIndicator;
        TextView nameView;
        TextView infoView;
        TextView lastVisitView;
        ImageView blockButton;
        ImageView favoriteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row's root view must be a HalfRightCoordinatorLayout, or this cast fails.
            HalfRightCoordinatorLayout parent = (HalfRightCoordinatorLayout) itemView;
            cardView = itemView.findViewById(R.id.user_card);
            foregroundLayout = (SwipeLayout) itemView.findViewById(R.id.foregroundView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            onlineIndicator = (ImageView) itemView.findViewById(R.id.online_indicator);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            infoView = (TextView) itemView.findViewById(R.id.user_info);
            lastVisitView = (TextView) itemView.findViewById(R.id.last_visit);
            blockButton = (ImageView) itemView.findViewById(R.id.block_action_button);
            favoriteButton = (ImageView) itemView.findViewById(R.id.favorite_action_button);
        }

        public void bind(final UserHistoryView user) {
            this.user = user;
            // A recycled row may still be swiped open, so the foreground is moved back to offset 0
            // before binding.
            foregroundLayout.translateTo(0);

            // Computed once per bind and captured by the click lambda. Allowed users open their
            // profile with the -history source; other users get a blocked toast and a
            // struck-through name.
            boolean allowedUser = UserUtil.isAllowed(user.getInterests());

            cardView.setOnClickListener(v -> {
                if (allowedUser) {
                    NavigationUtils.openProfile(itemView.getContext(), user.getViewerName(), "-history");
                } else {
                    UserUtil.showBlockedToast(itemView.getContext(), user.getInterests());
                }
            });
            cardView.setOnCreateContextMenuListener(this);
            // A long click opens the context menu built in onCreateContextMenu and returns true to
            // consume the event.
            cardView.setOnLongClickListener(v -> {
                v.showContextMenu();
                return true;
            });

            nameView.setText(user.getAvatarUrl());
            infoView.setText(UserUtil.getUserDetails(infoView.getContext(), user));
            lastVisitView.setText(TimeUtils.formatVisitTime(user.getViewTime()));

            // The indicator shows only for a newcomer who is not blocked.
            onlineIndicator.setVisibility(user.isBlocked() || !user.isNewcomer() ? View.GONE : View.VISIBLE);

            // Color and paint flags are set on every bind, in both branches, because a recycled
            // view keeps whatever the previous user left.
            nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));

            int flags = nameView.getPaintFlags();
            if (allowedUser) {
                flags &= ~Paint.STRIKE_THRU_TEXT_FLAG;
            } else {
                flags |= Paint.STRIKE_THRU_TEXT_FLAG;
            }
            nameView.setPaintFlags(flags);

            // The activated state and the event name follow the mutual flag. For a user who is not
            // mutual, a tap logs user_add_to_blocked.
            blockButton.setActivated(user.isMutual());
            blockButton.setOnClickListener(v -> {
                // Each swipe button first closes the swipe, then passes the user to the fragment's
                // listener.
                foregroundLayout.translateTo(0);
                clickListener.onBlockClick(user);

                if (!user.isMutual()) {
                    AnalyticsUtils.trackEvent("user_add_to_blocked", sourceParam, Param.swipeMenu);
                } else {
                    AnalyticsUtils.trackEvent("user_remove_from_blocked", sourceParam, Param.swipeMenu);
                }
            });

            favoriteButton.setActivated(user.isFavorite());
            favoriteButton.setOnClickListener(v -> {
                foregroundLayout.translateTo(0);
                clickListener.onFavoriteClick(user);

                if (!user.isFavorite()) {
                    AnalyticsUtils.trackEvent("user_add_to_favorites", sourceParam, Param.swipeMenu);
                } else {
                    AnalyticsUtils.trackEvent("user_remove_from_favorites", sourceParam, Param.swipeMenu);
                }
            });

            String avatarUrl = user.getCoverUrl();
            // The old image is cleared first, so a recycled row never shows the previous user's
            // photo while a load is pending.
            avatar.setImageDrawable(null);
            // A photo loads only for an allowed user with a non-empty cover URL and a visible
            // photo. Otherwise any pending Glide load on the view is cleared and a fixed avatar
            // resource, chosen from the thumbnail value, is shown.
            if (allowedUser && !TextUtils.isEmpty(avatarUrl) && PhotosUtils.hasVisiblePhoto(user)) {
                GlideApp.with(avatar.getContext())
                        .asBitmap()
                        .apply(RequestOptions.centerCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(avatarUrl)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatar);
            } else {
                GlideApp.with(avatar.getContext()).clear(avatar);
                avatar.setImageResource(UserUtil.getAvatarRes(user.getThumbnailUrl()));
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            contextMenu.setHeaderTitle(R.string.choose_action);

            // The item ids tell onMenuItemClick which action to take: 1 adds and 2 removes a
            // favorite, 3 blocks and 4 unblocks. For example, a favorite user who is not mutual
            // gets items 2 and 4.
            int favoriteMenuId = user.isFavorite() ? 2 : 1;
            int favoriteStringRes = user.isFavorite() ? R.string.delete_from_favorites : R.string.add_to_favorites;
            contextMenu.add(0, favoriteMenuId, 0, favoriteStringRes)
                    .setOnMenuItemClickListener(this);

            int blockMenuId = user.isMutual() ? 4 : 3;
            int blockStringRes = user.isMutual() ? R.string.unblock : R.string.block;
            contextMenu.add(0, blockMenuId, 0, blockStringRes)
                    .setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each pair of ids calls the same toggle on the listener; the id only picks the event
            // name. Unknown ids return false so normal menu handling continues.
            switch (menuItem.getItemId()) {
                case 1:
                    clickListener.onFavoriteClick(user);
                    AnalyticsUtils.trackEvent("user_add_to_favorites", sourceParam, Param.contextMenu);
                    return true;
                case 2:
                    clickListener.onFavoriteClick(user);
                    AnalyticsUtils.trackEvent("user_remove_from_favorites", sourceParam, Param.contextMenu);
                    return true;
                case 3:
                    clickListener.onBlockClick(user);
                    AnalyticsUtils.trackEvent("user_add_to_blocked", sourceParam, Param.contextMenu);
                    return true;
                case 4:
                    clickListener.onBlockClick(user);
                    AnalyticsUtils.trackEvent("user_remove_from_blocked", sourceParam, Param.contextMenu);
                    return true;
            }

            return false;
        }
    }
}
