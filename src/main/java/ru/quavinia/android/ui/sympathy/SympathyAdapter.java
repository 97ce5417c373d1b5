/*
 * Binds Sympathy items into rows showing avatar, name and age, creation time, a remaining "burn"
 * time, an action button and a cancel view, and groups the rows into day sections for a
 * sticky-header decorator. The row, the action button and the cancel view all use the adapter as
 * their click listener. onClick reads the Sympathy stored in the clicked view's tag and publishes
 * it on one of three LiveData streams, or shows a blocked toast. refreshBurnTimes stores a shared
 * time and notifies every row with a payload, so only the burn-time view is rebound. Action text
 * and icon are read when holders are created, so setActionStyle or setActionText must be called
 * before rows are created.
 */
package ru.quavinia.android.ui.sympathy;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dating.mylove.R;

import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.ui.common.StickyTimeListAdapter;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.vo.Sympathy;

class SympathyAdapter<T extends Sympathy> extends StickyTimeListAdapter<T, SympathyAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * setValue on these streams must happen on the main thread, which holds because they are only
     * set from click callbacks.
     */
    private MutableLiveData<Sympathy> userCardClicks = new MutableLiveData<>();
    private MutableLiveData<Sympathy> actionClicks = new MutableLiveData<>();
    private MutableLiveData<Sympathy> cancelClicks = new MutableLiveData<>();

    private final SympathyAdapter.Type type;
    /**
     * Zero means no action: the button is hidden both at creation and on every bind.
     */
    private int actionTextResId = 0;
    private Drawable actionDrawable;
    /**
     * Reference time shared by all rows when computing remaining seconds; it starts at
     * construction time and is replaced by each refreshBurnTimes call.
     */
    private long nowMillis = System.currentTimeMillis();

    SympathyAdapter(SympathyAdapter.Type type) {
        // Items are matched by login, so two entries with the same login count as the same row;
        // changed contents are detected with equals.
        super(new DiffUtil.ItemCallback<T>() {
            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(T oldItem, T newItem) {
                return oldItem.getLogin().equals(newItem.getLogin());
            }
        });
        this.type = type;
    }

    public LiveData<Sympathy> getActionClicks() {
        return actionClicks;
    }

    public LiveData<Sympathy> getUserCardClicks() {
        return userCardClicks;
    }

    public LiveData<Sympathy> getCancelClicks() {
        return cancelClicks;
    }

    @Override
    public CharSequence getHeaderId(int position, View view) {
        Sympathy item = getItem(position);
        // Rows created on the same day get the same header text, built from the day of the
        // creation time.
        return TimeUtils.formatDayHeader(view.getContext(), item.getCreateTime().getTime());
    }

    @Override
    public void onBindViewHolder(SympathyAdapter.ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public void onBindViewHolder(SympathyAdapter.ViewHolder holder, int position, List<Object> payloads) {
        Sympathy item = getItem(position);
        if (payloads.isEmpty()) {
            holder.bind(item);
        } else {
            holder.bindBurnTime(item);
        }
    }

    @Override
    public boolean isSectionStart(int position) {
        // A section starts at position 0, or wherever an item's creation day differs from the
        // previous item's. For example, items at 23:00 and 10:00 on one day share a section, and
        // one at 21:00 the day before starts a new one.
        return position == 0 ||
                TimeUtils.truncateToDay(getItem(position).getCreateTime()).getTime() !=
                TimeUtils.truncateToDay(getItem(position - 1).getCreateTime()).getTime();
    }

    @Override
    public SympathyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater =
                LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_sympathy, parent, false);
        // Every holder gets the adapter itself as its click listener, so all clicks are routed
        // through onClick.
        return new ViewHolder<>(itemView, this);
    }

    /**
     * Setting plain text clears any icon set earlier by setActionStyle.
     */
    public void setActionText(int actionTextResId) {
        this.actionTextResId = actionTextResId;
        this.actionDrawable = null;
    }

    public void setActionStyle(int actionTextResId, Drawable drawable) {
        this.actionTextResId = actionTextResId;
        this.actionDrawable = drawable;
    }

    public void refreshBurnTimes(long nowMillis) {
        this.nowMillis = nowMillis;
        // Each position gets the same timestamp payload; only rows that are currently bound are
        // actually rebound.
        for (int i = 0; i < getItemCount(); i++) {
            notifyItemChanged(i, nowMillis);
        }
    }

    @Override
    public void onClick(View view) {
        // Views without a Sympathy tag are ignored; bind sets the tag on the row, the action
        // button and the cancel view.
        if (view.getTag() instanceof Sympathy) {
            Sympathy sympathy = (Sympathy) view.getTag();
            // Cancel works whatever the user's state. Row and action clicks on a user who is not
            // allowed fall out of the switch to the blocked toast, while other view ids return
            // silently.
            boolean allowed = UserUtil.isAllowed(sympathy.getState());
            switch (view.getId()) {
                case R.id.cancel:
                    cancelClicks.setValue(sympathy);
                    return;
                case R.id.user_card:
                    if (allowed) {
                        userCardClicks.setValue(sympathy);
                        return;
                    }
                    break;
                case R.id.action:
                    if (allowed) {
                        actionClicks.setValue(sympathy);
                        return;
                    }
                    break;
                default:
                    return;
            }
            UserUtil.showBlockedToast(view.getContext(), sympathy.getState());
        }
    }

    public enum Type {
        LIKES_YOU, MUTUAL_SYMPATHY, YOU_LIKE
    }

    /**
     * Inner (non-static) class, so each holder reads the adapter's actionTextResId, actionDrawable
     * and nowMillis directly.
     */
    public class ViewHolder<I extends Sympathy> extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView infoView;
        private final TextView burnTimeView;
        private final ImageView avatarView;
        private final Button actionButton;
        private final View cancelView;
        private final GlideRequests glide;

        public ViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            this.itemView.setOnClickListener(clickListener);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            infoView = (TextView) itemView.findViewById(R.id.info);
            burnTimeView = (TextView) itemView.findViewById(R.id.burn_time);
            actionButton = (Button) itemView.findViewById(R.id.action);
            actionButton.setOnClickListener(clickListener);
            // Text and icon are fixed when the holder is created; later calls to setActionText or
            // setActionStyle change only the visibility check in bind.
            actionButton.setText(actionTextResId);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(actionButton, null, null, actionDrawable, null);
            actionButton.setVisibility(actionTextResId == 0 ? View.GONE : View.VISIBLE);
            cancelView = itemView.findViewById(R.id.cancel);
            cancelView.setOnClickListener(clickListener);
            glide = GlideApp.with(itemView);
        }

        private void bindBurnTime(final I item) {
            int leftSeconds;

            // Super sympathies show a fixed note and icon instead of a countdown.
            if (item.getSuperSympathy()) {
                burnTimeView.setText(R.string.super_sympathy_note);
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        burnTimeView,
                        R.drawable.ic_super_sympathy, 0, 0, 0
                );
            } else {
                // Milliseconds left are divided by 1000 and truncated toward zero: 90,500 ms gives
                // 90 seconds, and -500 ms gives 0, which counts as burned.
                leftSeconds = (int) ((item.getExpireTime().getTime() - nowMillis) / 1000);
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        burnTimeView,
                        R.drawable.ic_sympathy, 0, 0, 0
                );
                String text;
                // A zero or negative remaining time shows the burned text instead of a duration.
                if (leftSeconds > 0) {
                    CharSequence leftString = TimeUtils.formatDuration(burnTimeView.getContext(), leftSeconds);
                    text = burnTimeView
                            .getContext()
                            .getString(R.string.time_until_end, leftString);

                    burnTimeView.setText(text);
                } else {
                    burnTimeView.setText(R.string.sympathy_burned);
                }
            }
        }

        public void bind(final I item) {
            boolean allowed = UserUtil.isAllowed(item.getState());
            // The background is set on every bind so a recycled row does not keep a super
            // sympathy's background.
            ViewCompat.setBackground(itemView,
                    ContextCompat.getDrawable(itemView.getContext(),
                            item.getSuperSympathy() ? R.drawable.bg_super_sympathy : R.color.white)
            );
            itemView.setTag(item);
            int avatarId;
            // A remote avatar is loaded only for allowed users with a non-empty URL. Otherwise any
            // pending Glide request for this view is cleared first, so a late load cannot
            // overwrite the placeholder in a recycled row.
            if (allowed && !TextUtils.isEmpty(item.getAvatar180())) {
                avatarView.setImageDrawable(null);
                glide.asBitmap()
                        .apply(RequestOptions.centerCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(item.getAvatar180())
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatarView);
            } else {
                avatarId = UserUtil.getAvatarPlaceholder(item.getSex());
                glide.clear(avatarView);
                avatarView.setImageResource(avatarId);
            }
            nameView.setText(item.getName() + ", " + item.getAge());
            infoView.setText(
                    infoView.getContext().getString(R.string.format_at,
                            TimeUtils.formatTime(item.getCreateTime().getTime()))
            );

            // This keeps the constructor's rule for a zero text id; also a super sympathy cannot be
            // upgraded to super again, so its action is hidden.
            actionButton.setVisibility(
                    actionTextResId == 0 ||
                    item.getSuperSympathy() && actionTextResId == R.string.super_sympathy ?
                            View.GONE : View.VISIBLE
            );

            // The tags give onClick the item behind each button; they must be refreshed on every
            // bind because holders are reused.
            actionButton.setTag(item);
            cancelView.setTag(item);

            // Both branches are needed because a recycled row may still carry the strike-through
            // from a blocked user.
            if (allowed) {
                nameView.setPaintFlags(nameView.getPaintFlags() &
                        ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                nameView.setPaintFlags(nameView.getPaintFlags() |
                        Paint.STRIKE_THRU_TEXT_FLAG);
            }
            nameView.setTextColor(nameView.getResources().getColor(R.color.black));

            // Sent and received sympathies show the countdown; mutual sympathies hide the
            // burn-time view.
            switch (type) {
                case YOU_LIKE:
                case LIKES_YOU:
                    burnTimeView.setVisibility(View.VISIBLE);
                    bindBurnTime(item);
                    break;
                case MUTUAL_SYMPATHY:
                    burnTimeView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
