/*
 * Shows users in list_item_user rows, backed by the ArrayList passed to the constructor, which is
 * kept as given rather than copied. addItems appends to that list and announces the new range.
 * Each ViewHolder fills its row from one user: name, strike-through for inactive users, info text,
 * an online dot or last-seen label, and an avatar loaded through Glide or a sex-based placeholder.
 * Row clicks report the user last bound to that holder to the listener.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.OnlineView;

public class UsersAdapter<T extends BaseUserInfo> extends RecyclerView.Adapter<UsersAdapter.ViewHolder<T>> {

    private final ArrayList<T> items;
    private final UserOnClickListener<T> clickListener;


    public UsersAdapter(ArrayList<T> items, UserOnClickListener<T> clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }


    public void addItems(List<T> newItems) {
        int itemCount = items.size();
        items.addAll(newItems);
        // Insertion starts at the old size: 10 existing items plus 5 new ones notify positions 10
        // to 14. An empty newItems notifies a range of 0 items.
        notifyItemRangeInserted(itemCount > 0 ? itemCount : 0, newItems.size());
    }

    public T getItem(int position) {
        return items.get(position);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder<T> holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public ViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder<>(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_user, parent, false), clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder<T extends BaseUserInfo> extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View userCard;
        ImageView avatar;
        TextView name;
        TextView info;
        OnlineView lastSeen;
        ImageView onlineIndicator;

        private T user;
        private UserOnClickListener<T> clickListener;


        public ViewHolder(View itemView, UserOnClickListener<T> clickListener) {
            super(itemView);

            userCard = itemView.findViewById(R.id.user_card);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
            lastSeen = itemView.findViewById(R.id.last_seen);
            onlineIndicator = itemView.findViewById(R.id.online_indicator);

            this.clickListener = clickListener;
        }


        public void bind(T user) {
            this.user = user;

            boolean isPass = UserUtil.isActive(user.getStatus());

            name.setText(user.getName());
            // Colour and strike-through are set on every bind because recycled rows keep whatever
            // the previous user set.
            name.setTextColor(name.getResources().getColor(R.color.black));

            // inactive users are shown struck through
            int flags = name.getPaintFlags();
            // Only the strike-through bit changes; all other paint flags are preserved.
            name.setPaintFlags(isPass ? flags & ~Paint.STRIKE_THRU_TEXT_FLAG : flags | Paint.STRIKE_THRU_TEXT_FLAG);

            info.setText(UserUtil.getInfoText(info.getContext(), user));

            // Exactly one of the online indicator and the last-seen label is visible.
            if (user.isOnline()) {
                onlineIndicator.setVisibility(View.VISIBLE);
                lastSeen.setVisibility(View.GONE);
            } else {
                onlineIndicator.setVisibility(View.GONE);
                lastSeen.setVisibility(View.VISIBLE);
                lastSeen.setSex(user.getSex());
                lastSeen.setOnline(user.isOnline());

                lastSeen.setText(user.getLastSeen());
            }

            // Clears the recycled image first, so the previous user's avatar does not show while
            // the new one loads.
            avatar.setImageDrawable(null);
            String url = user.getAvatarUrl();
            GlideRequests requests = GlideApp.with(avatar.getContext());
            // The placeholder is used for inactive users, an empty URL, or an avatar PhotosUtils
            // rejects. clear cancels any Glide load still pending for this view, so it cannot
            // overwrite the placeholder.
            if (!isPass || TextUtils.isEmpty(url) || !PhotosUtils.isValidAvatar(user)) {
                requests.clear(avatar);
                avatar.setImageResource(UserUtil.getAvatarPlaceholder(user.getSex()));
            } else {

                requests
                        .asBitmap()
                        .apply(RequestOptions.centerCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(url)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatar);

            }

            // Set on each bind. onClick reads the user field, so it reports the user currently
            // bound to this holder.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // With a null listener, clicks do nothing.
            if (clickListener != null) {
                clickListener.onUserClick(user);
            }
        }
    }

    public interface UserOnClickListener<T> {
        void onUserClick(T user);
    }
}
