/*
 * Lists gifts grouped by coin price, with a header row before each group, and supports sticky
 * headers through StickyHeaderItemDecoration.StickyHeaderInterface. The constructor flattens the
 * sorted gifts into one mixed list of Integer prices and Surprise gifts. getItemViewType tells the
 * two apart by type, returning 2 for gifts and 1 for headers, and the sticky-header methods find
 * and fill header rows from the same list. Tapping a gift image passes its Surprise to the
 * callback.
 */
package ru.quavinia.android.ui.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.ui.common.StickyHeaderItemDecoration;
import ru.quavinia.android.utils.NumberUtil;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderItemDecoration.StickyHeaderInterface {
    /**
     * Holds Integer prices and Surprise gifts in display order; adapter positions index straight
     * into this list.
     */
    private List<Object> items;
    private GiftOnClickCallback callback;

    public GiftAdapter(List<Surprise> itemList,
                       GiftOnClickCallback callback) {
        // Sorts the caller's list in place by ascending coins, so gifts with the same price sit
        // next to each other before grouping.
        Collections.sort(itemList,
                (o1, o2) -> Integer.valueOf(o1.getCoins()).compareTo(o2.getCoins()));
        // Gifts are grouped by price, each group preceded by its price as a header item
        items = new ArrayList<>();
        // Starts at -1 so the first gift always opens a group, as long as no gift costs -1.
        // Example: coins 0, 0, 10 give [0, gift, gift, 10, gift].
        int fullfilmentType = -1;
        for (int i = 0; i < itemList.size(); i++) {
            Surprise fulfillmentBonus = itemList.get(i);
            if (fulfillmentBonus.getCoins() != fullfilmentType) {
                items.add(fulfillmentBonus.getCoins());
                fullfilmentType = fulfillmentBonus.getCoins();
            }
            items.add(fulfillmentBonus);
        }
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // In this method, header rows bind nothing; their text is set in bindHeaderData.
        if (holder.getItemViewType() == 2) {
            Surprise payGallery = (Surprise) items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bind(payGallery);
        } else {
            Integer header = (Integer) items.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_item, parent, false);
            return new ItemViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_header, parent, false);
            return new HeaderViewHolder(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private android.widget.ImageView imageView;
        private Surprise surprise;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.avatar);
        }

        public void bind(Surprise item) {
            this.surprise = item;
            if (TextUtils.isEmpty(item.getUrl())) {
                GlideApp.with(imageView.getContext())
                        .clear(imageView);
            } else {
                GlideApp.with(itemView.getContext())
                        .load(item.getUrl())
                        .into(imageView);
            }
            // The listener sits on the image rather than on the whole row, so only taps on the
            // image reach the callback.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the gift last bound to this holder, which keeps it correct as holders are
            // recycled.
            callback.onGiftClick(surprise);
        }

    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);

            TextView textView = itemView.findViewById(R.id.sticky_header_text);
        }
    }

    @Override
    public boolean isHeader(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        Integer headerItem = (Integer) items.get(headerPosition);
        TextView tvt = header.findViewById(R.id.sticky_header_text);
        Context context = tvt.getContext();
        // A price of 0 shows free_gift. Any other price is put into pay_gallery_description using
        // the coins plural for that count, and the result goes through NumberUtil.format.
        if (headerItem == 0) {
            tvt.setText(R.string.free_gift);
        } else {
            tvt.setText(NumberUtil.format(
                    context.getString(R.string.pay_gallery_description,
                            context.getResources().getQuantityString(R.plurals.coins,
                                    headerItem, headerItem)
                    )
            ));
        }
    }

    @Override
    public int getHeaderLayoutId(int headerPosition) {
        return R.layout.gift_header;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks back to the nearest header row. Example: in [0, gift, gift, 10, gift], position 4
        // maps to 3 and position 2 maps to 0.
        for (int i = itemPosition; i >= 0; i--) {
            if (isHeader(i)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Surprise, which here means the Integer prices, counts as a
        // header.
        if (items.get(position) instanceof Surprise) {
            return 2;
        }
        return 1;
    }

    public interface GiftOnClickCallback {
        void onGiftClick(Surprise surprise);
    }
}
