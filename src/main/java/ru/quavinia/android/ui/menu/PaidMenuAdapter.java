/*
 * Shows a fixed menu of three paid-option cards (raise position, VIP, gallery) in a RecyclerView.
 * The constructor submits the cards once, in display order. setUpPosition and setVipRemainingTime
 * replace the card in the backing list, update the displayed card in place and call
 * notifyItemChanged only when the value really changed. Each card class maps to a view type and a
 * holder, and all holders share one layout with an image and four text views. The raise card
 * switches between a raise-up offer and an add-in-search offer depending on the position, and only
 * the add-in-search click goes to the callback.
 */
package ru.quavinia.android.ui.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.ui.common.BaseViewHolder;
import ru.quavinia.android.ui.gallery.PayGalleryActivity;
import ru.quavinia.android.ui.raise.UpPositionActivity;
import ru.quavinia.android.ui.vip.BuyVipActivity;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.vo.BaseItem;

public class PaidMenuAdapter extends ListAdapter<BaseItem, BaseViewHolder> {

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throw. The list is also
     * the lock both setters use.
     */
    private final List<BaseItem> cards = Arrays.asList(
            new UpCard(null),
            new VipCard(null),
            new GalleryCard()
    );

    /**
     * Only the raise card's holder receives this callback, for its add-in-search mode.
     */
    public interface MenuOnCallback {
        void onAddInSearchClick();
    }

    private final MenuOnCallback callback;

    protected PaidMenuAdapter(MenuOnCallback menuOnCallback) {
        super(new DiffUtil.ItemCallback<BaseItem>() {
            @Override
            public boolean areContentsTheSame(BaseItem oldItem, BaseItem newItem) {
                return oldItem.isSameContent(newItem);
            }

            @Override
            public boolean areItemsTheSame(BaseItem oldItem, BaseItem newItem) {
                return oldItem.isSameItem(newItem);
            }
        });

        callback = menuOnCallback;
        List<BaseItem> items = new ArrayList<>();
        // The submitted copy holds the same card objects as cards, so the displayed items start
        // out as those very instances.
        items.addAll(0, cards);
        super.submitList(items);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return UpViewHolder.create(parent, callback);
            case 1:
                return VipViewHolder.create(parent);
            case 2:
                return GalleryViewHolder.create(parent);
            default:
                throw new IllegalArgumentException("Invalid viewType " + viewType);
        }
    }

    public void setUpPosition(Integer position) {
        synchronized (cards) {
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i) instanceof UpCard) {
                    // Only the backing list gets the new card here. It is never resubmitted, so
                    // the loop below updates the item the adapter actually shows.
                    cards.set(i, new UpCard(position));
                    break;
                }
            }

            int count = getItemCount();

            for (int i = 0; i < count; i++) {

                BaseItem item = getItem(i);

                if (!(item instanceof UpCard)) {
                    continue;
                }

                UpCard card = (UpCard) item;
                // ObjectsCompat.equals is null-safe: null to 5 counts as changed and triggers a
                // rebind, while 5 to 5 does not.
                boolean changed = !ObjectsCompat.equals(position, card.position);
                card.position = position;

                if (changed) {
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    public void setVipRemainingTime(int ms) {
        synchronized (cards) {
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i) instanceof VipCard) {
                    cards.set(i, new VipCard(ms));
                    break;
                }
            }

            int count = getItemCount();

            for (int i = 0; i < count; i++) {

                BaseItem item = getItem(i);

                if (!(item instanceof VipCard)) {
                    continue;
                }

                VipCard card = (VipCard) item;
                // ms is boxed to Integer for the comparison; a holder bound while the value was
                // still null will rebind once any number arrives.
                boolean changed = !ObjectsCompat.equals(ms, card.remainingTime);
                card.remainingTime = ms;

                if (changed) {
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = getItem(position);
        // These numbers must match the cases in onCreateViewHolder, or creating the holder throws.
        if (item instanceof UpCard) {
            return 0;
        } else if (item instanceof VipCard) {
            return 1;
        } else if (item instanceof GalleryCard) {
            return 2;
        } else {
            throw new IllegalArgumentException("Invalid position " + position);
        }
    }

    /**
     * All subclasses inflate item_menu_paid and look up image and text1 to text4. Holders are
     * recycled, so each bind sets the visibility of every field it uses.
     */
    public static abstract class ViewHolder<T> extends BaseViewHolder<T> {

        final AppCompatImageView image;
        final TextView title;
        final TextView subtitle;
        final TextView detail;
        final TextView extra;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text1);
            subtitle = itemView.findViewById(R.id.text2);
            detail = itemView.findViewById(R.id.text3);
            extra = itemView.findViewById(R.id.text4);
        }
    }

    private static class UpViewHolder extends ViewHolder<UpCard> {

        MenuOnCallback callback;

        UpViewHolder(@NonNull View itemView, MenuOnCallback menuOnCallback) {
            super(itemView);

            callback = menuOnCallback;
        }

        public static UpViewHolder create(ViewGroup parent, MenuOnCallback callback) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_paid, parent, false);

            return new UpViewHolder(view, callback);
        }

        @Override
        public void bind(UpCard item) {

            image.setImageResource(R.drawable.ic_rating_up);

            // A null (not yet known) or positive position shows the raise-up offer; zero or a
            // negative position shows add-in-search. For example, 1500 shows the rank detail,
            // while 500 and null hide it.
            if (item.position == null || item.position > 0) {

                title.setVisibility(View.VISIBLE);
                subtitle.setVisibility(View.VISIBLE);
                extra.setVisibility(View.GONE);

                title.setText(R.string.profile_to_raise_up);
                subtitle.setText(R.string.profile_to_raise_up2);

                if (item.position != null && item.position > 1000) {
                    detail.setVisibility(View.VISIBLE);
                    detail.setText(NumberUtil.format(detail.getResources()
                                                        .getString(R.string.rank_string, item.position == null ? "..." : String.valueOf(item.position))));
                } else {
                    detail.setVisibility(View.GONE);
                }

                // The click listener is set on every bind because a recycled holder may still
                // carry the listener from the other mode.
                itemView.setOnClickListener(v -> UpPositionActivity.start(v.getContext()));
            } else {

                title.setVisibility(View.VISIBLE);
                subtitle.setVisibility(View.VISIBLE);
                detail.setVisibility(View.GONE);
                extra.setVisibility(View.VISIBLE);

                title.setText(R.string.add_in_search);
                subtitle.setText(R.string.add_in_search2);
                extra.setText(R.string.add_in_search3);

                itemView.setOnClickListener(v -> {
                    callback.onAddInSearchClick();
                });

            }

        }
    }

    private static class VipViewHolder extends ViewHolder<VipCard> {

        VipViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static VipViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_paid, parent, false);
            return new VipViewHolder(view);
        }

        @Override
        public void bind(VipCard item) {

            image.setImageResource(R.drawable.ic_extend_vip);

            title.setVisibility(View.GONE);
            subtitle.setVisibility(View.VISIBLE);
            detail.setVisibility(View.VISIBLE);
            extra.setVisibility(View.GONE);

            subtitle.setText(R.string.buy_vip);

            // A null time shows "..." while loading, zero or less shows the privileges prompt, and
            // a positive value is formatted by TimeUtils.setTimeLeft.
            if (item.remainingTime == null) {
                detail.setText("...");
            } else if (item.remainingTime <= 0) {
                detail.setText(R.string.learn_what_privilege);
            } else {
                TimeUtils.setTimeLeft(detail, item.remainingTime);
            }

            itemView.setOnClickListener(v -> BuyVipActivity.start(v.getContext()));
        }
    }

    private static class GalleryViewHolder extends ViewHolder<GalleryCard> {

        GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static GalleryViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu_paid, parent, false);
            return new GalleryViewHolder(view);
        }

        @Override
        public void bind(GalleryCard item) {

            image.setImageResource(R.drawable.ic_extend_gallery);

            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);
            detail.setVisibility(View.VISIBLE);
            extra.setVisibility(View.GONE);

            title.setText(R.string.gallery_placement);
            subtitle.setText(R.string.gallery_placement2);
            detail.setText(R.string.gallery_placement3);

            itemView.setOnClickListener(v -> PayGalleryActivity.start(v.getContext()));
        }
    }

    /**
     * isSameItem matches on class alone because the list holds one card of each kind. DiffUtil
     * calls isSameContent only after isSameItem returned true, so the cast there holds.
     */
    static class VipCard implements BaseItem {

        private Integer remainingTime;

        VipCard(Integer remainingTime) {
            this.remainingTime = remainingTime;
        }

        @Override
        public boolean isSameItem(Object item) {
            return item instanceof VipCard;
        }

        @Override
        public boolean isSameContent(Object item) {
            VipCard card = (VipCard) item;
            return ObjectsCompat.equals(remainingTime, card.remainingTime);
        }
    }

    private class UpCard implements BaseItem {

        private Integer position;

        UpCard(Integer position) {
            this.position = position;
        }

        @Override
        public boolean isSameItem(Object item) {
            return item instanceof UpCard;
        }

        @Override
        public boolean isSameContent(Object item) {
            UpCard card = (UpCard) item;
            return ObjectsCompat.equals(position, card.position);
        }
    }

    private class GalleryCard implements BaseItem {

        @Override
        public boolean isSameItem(Object item) {
            return item instanceof GalleryCard;
        }

        @Override
        public boolean isSameContent(Object item) {
            // Always returning true means the gallery card, which has no state, is never rebound
            // by a diff.
            return true;
        }
    }
}
