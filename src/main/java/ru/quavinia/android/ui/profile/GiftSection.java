/*
 * Shows a user's gifts as a horizontal, snapping strip inside one profile list row, or a note when
 * there are none. setGifts stores the list and the user together, and the row exists only once a
 * user is set. The holder builds a fresh GiftsAdapter on each bind and routes gift taps and note
 * taps to the GiftOnClickListener given at construction.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.SpacesItemDecoration;
import ru.quavinia.android.ui.common.StartSnapHelper;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.widget.Section;

class GiftSection extends Section {

    /**
     * Null means no gift list, and bind then shows the empty state rather than the strip.
     */
    private ArrayList<Gift> gifts;
    private User user;
    /**
     * True for the viewer's own profile: it picks a larger bottom padding and hides the empty note
     * instead of showing it.
     */
    private boolean isOwn;
    private GiftOnClickListener listener;

    public GiftSection(boolean isOwn, GiftOnClickListener listener) {
        this.isOwn = isOwn;
        this.listener = listener;
    }

    @Override
    public int getContentCount() {
        // The row appears only after setGifts has supplied a non-null user.
        return user == null ? 0 : 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.block_profile_gifts;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View itemView) {
        return new ViewHolder(itemView, listener);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(gifts, user);
    }

    /**
     * Removes from the stored list, which the current GiftsAdapter holds by reference; the strip
     * shows the change only after a rebind or an adapter notification.
     */
    public void removeGift(Gift gift) {
        gifts.remove(gift);
    }

    /**
     * Both values are read only at the next bind.
     */
    public void setGifts(ArrayList<Gift> gifts, User user) {
        this.gifts = gifts;
        this.user = user;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView {

        private final GiftOnClickListener listener;
        private final RecyclerView giftsList;
        private final TextView emptyNote;

        public ViewHolder(View itemView, GiftOnClickListener listener) {
            super(itemView);

            giftsList = itemView.findViewById(R.id.profile_gifts);
            this.listener = listener;
            // Set up once per holder: horizontal layout, no nested scrolling, snapping to the
            // start and a spacing decoration sized by the gift_padding dimension.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),
                    RecyclerView.HORIZONTAL, false);
            giftsList.setLayoutManager(layoutManager);
            giftsList.setNestedScrollingEnabled(false);

            new StartSnapHelper().attachToRecyclerView(giftsList);

            giftsList.addItemDecoration(new SpacesItemDecoration(giftsList.getResources().getDimensionPixelSize(R.dimen.gift_padding), 0,
                    1, false, true));

            // Bottom padding is 50 dp on one's own profile and 25 dp otherwise.
            if (isOwn) {
                giftsList.setPadding(0, 0, 0, ActivityUtils.dpToPx(giftsList.getContext(), 50.0F));
            } else {
                giftsList.setPadding(0, 0, 0, ActivityUtils.dpToPx(giftsList.getContext(), 25.0F));
            }
            emptyNote = itemView.findViewById(R.id.empty_note);
        }

        public void bind(ArrayList<Gift> gifts, User user) {
            // The empty state applies only when the list is null and a user exists; an empty but
            // non-null list still takes the strip branch and shows no items.
            if (gifts == null && user != null) {
                if (!isOwn) {
                    giftsList.setVisibility(View.GONE);
                    emptyNote.setVisibility(View.VISIBLE);
                    // The no-gift note is filled with the user's name.
                    emptyNote.setText(emptyNote.getContext().getString(R.string.no_gift, user.getName()));
                    emptyNote.setOnClickListener((view) -> {
                        listener.onEmptyNoteClick();
                    });
                } else {
                    giftsList.setVisibility(View.GONE);
                    emptyNote.setVisibility(View.GONE);
                }
            } else {
                emptyNote.setVisibility(View.GONE);
                giftsList.setVisibility(View.VISIBLE);
                // A new adapter is made on every bind, so the strip reflects the current list and
                // listener.
                GiftsAdapter giftsAdapter = new GiftsAdapter(gifts);
                giftsAdapter.setClickCallback(gift -> {
                    listener.onGiftClick(gift);
                });
                giftsList.setAdapter(giftsAdapter);
            }
        }
    }

    public interface GiftOnClickListener {
        void onGiftClick(Gift gift);

        void onEmptyNoteClick();
    }
}
