/*
 * Binds a list of gifts to image cells, loading each image with Glide and reporting taps through
 * an optional callback. The list is held by reference, so the item count follows changes the owner
 * makes to it.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;

public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.ViewHolder> {

    private GiftClickCallback clickCallback;
    private ArrayList<Gift> gifts;

    public GiftsAdapter(ArrayList<Gift> gifts) {
        this.gifts = gifts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemGift = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gift_item, parent, false);
        return new ViewHolder(itemGift);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Gift gift = gifts.get(position);
        // The gift's name is used as the image source passed to Glide.
        String photoURL = gift.getName();
        // An empty source clears the reused image view so it does not keep a previous gift's
        // picture.
        if (!TextUtils.isEmpty(photoURL)) {
            GlideApp.with(holder.giftImage.getContext())
                    .load(photoURL)
                    .into(holder.giftImage);
        } else {
            GlideApp.with(holder.giftImage.getContext())
                    .clear(holder.giftImage);
        }

        // The listener is set on every bind so a reused cell reports its current gift; the
        // callback is checked at tap time, so one set later still applies.
        holder.giftImage.setOnClickListener(view -> {
            if (clickCallback != null) clickCallback.onGiftClick(gift);
        });
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public void setClickCallback(GiftClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView giftImage;

        public ViewHolder(View itemView) {
            super(itemView);
            giftImage = itemView.findViewById(R.id.gift);
        }
    }

    interface GiftClickCallback {
        void onGiftClick(Gift gift);
    }
}
