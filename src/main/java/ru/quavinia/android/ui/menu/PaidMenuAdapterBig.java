/*
 * Shows a fixed menu of paid-feature cards (raise in rank, VIP, gallery placement) in a
 * RecyclerView, with each card type mapped to its own view holder through getItemViewType and
 * onCreateViewHolder. The constructor submits the three cards once. After that, setUpPosition and
 * setVipCardDays update the rank and VIP days in place and ask for a rebind of just that row.
 * Every holder inflates the same item_menu layout and fills its image, title and subtitle. A tap
 * opens the matching purchase screen or, for a raise card with no positive rank, calls the
 * supplied callback. Holders read strings from the static context, so an adapter must be built
 * before any card binds.
 */
package ru.quavinia.android.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import ru.quavinia.android.vo.Story;

public class PaidMenuAdapterBig extends ListAdapter<BaseItem, BaseViewHolder> {

    /**
     * Static, so every adapter instance and the static nested holders share it; each constructor
     * call overwrites it with the latest context.
     */
    static Context context;
    private final MenuOnCallback callback;

    /**
     * Fixed-size list from Arrays.asList, so set works but add or remove would throw. The raise
     * and VIP cards start with null data, which the holders render as "...". The order here is the
     * order of the rows.
     */
    private final List<BaseItem> cards = Arrays.asList(
            new UpCard(null),
            new VipCard(null),
            new GalleryCard());

    PaidMenuAdapterBig(MenuOnCallback callback, Context context) {
        // Items count as the same when they are the same card type, and contents are compared
        // through each card's own isSameContent. DiffUtil compares contents only for items already
        // judged the same, and the casts in isSameContent rely on that.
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
        this.callback = callback;
        this.context = context;
        // The adapter gets its own list holding the same card objects as cards, so until a setter
        // replaces an entry both lists point at the same instances.
        List<BaseItem> items = new ArrayList<>();
        items.addAll(0, cards);
        super.submitList(items);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder was created for this item's view type, so the item handed to bind is the card
        // type that holder expects.
        holder.bind(getItem(position));
    }

    /**
     * Carries no data, so any two gallery cards are equal in content and a diff never rebinds this
     * row.
     */
    private class GalleryCard implements BaseItem {
        @Override
        public boolean isSameItem(Object other) {
            return other instanceof GalleryCard;
        }

        @Override
        public boolean isSameContent(Object other) {
            return true;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Values must match those returned by getItemViewType: 0 raise, 1 VIP, 2 gallery, 3 story.
            case 3:
                return StoryViewHolder.create(parent);
            case 2:
                return GalleryViewHolder.create(parent);
            case 1:
                return VipViewHolder.create(parent);
            case 0:
                return UpViewHolder.create(parent, callback);
        }
        // Reached only for a view type getItemViewType never returns.
        throw new IllegalArgumentException("Invalid viewType " + viewType);
    }

    /**
     * Common base for the three menu holders; it looks up the image and two text views once per
     * inflated row, so bind only has to set values.
     */
    public abstract static class ViewHolder<T> extends BaseViewHolder<T> {
        final AppCompatImageView imageView;
        final TextView titleView;
        final TextView subtitleView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.text);
            subtitleView = itemView.findViewById(R.id.text2);
        }
    }

    /**
     * Invoked when the raise card is tapped while its rank is zero or negative.
     */
    public interface MenuOnCallback {
        void onClick();
    }

    private static class UpViewHolder extends ViewHolder<UpCard> {

        MenuOnCallback callback;

        UpViewHolder(View itemView, MenuOnCallback callback) {
            super(itemView);
            this.callback = callback;
        }

        public static UpViewHolder create(ViewGroup parent, MenuOnCallback callback) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu, parent, false);

            return new UpViewHolder(view, callback);
        }

        @Override
        public void bind(UpCard upCard) {

            imageView.setImageResource(R.drawable.ic_rating_up);

            // Null means the rank is not known yet and is shown as "...". A positive rank, e.g. 5,
            // is passed as the string "5" into the rank_string format and then through
            // NumberUtil.format. Zero or below takes the else branch.
            if (upCard.position == null || upCard.position > 0) {
                titleView.setVisibility(View.VISIBLE);
                String st = context.getResources().getString(R.string.profile_to_raise_up);
                st += " ";
                st += context.getResources().getString(R.string.profile_to_raise_up2);
                titleView.setText(st);

                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(NumberUtil.format(subtitleView.getResources()
                        .getString(R.string.rank_string, upCard.position == null ? "..."
                                : String.valueOf(upCard.position))));

                itemView.setOnClickListener(view -> UpPositionActivity.start(view.getContext()));
            } else {
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                String st = context.getResources().getString(R.string.add_in_search);
                st += " ";
                st += context.getResources().getString(R.string.add_in_search2);
                st += " ";
                st += context.getResources().getString(R.string.add_in_search3);
                subtitleView.setText(st);
                itemView.setOnClickListener(l -> callback.onClick());

            }
        }
    }

    private static class VipViewHolder extends ViewHolder<VipCard> {


        VipViewHolder(View itemView) {
            super(itemView);
        }

        public static VipViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu, parent, false);

            return new VipViewHolder(view);
        }

        @Override
        public void bind(VipCard vipCard) {
            imageView.setImageResource(R.drawable.ic_extend_vip);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.buy_vip);
            subtitleView.setVisibility(View.VISIBLE);
            // Three states: null days shows "...", zero or negative invites the user to learn
            // about VIP privileges, and a positive count is rendered by TimeUtils.setTimeLeft.
            if (vipCard.days == null) {
                subtitleView.setText("...");
            } else if (vipCard.days <= 0) {
                subtitleView.setText(R.string.learn_what_privilege);
            } else {
                TimeUtils.setTimeLeft(subtitleView, vipCard.days);
            }

            itemView.setOnClickListener(view -> BuyVipActivity.start(view.getContext()));
        }
    }

    private static class GalleryViewHolder extends ViewHolder<GalleryCard> {
        GalleryViewHolder(View itemView) {
            super(itemView);
        }

        public static GalleryViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_menu, parent, false);

            return new GalleryViewHolder(view);
        }

        @Override
        public void bind(GalleryCard galleryCard) {
            imageView.setImageResource(R.drawable.ic_extend_gallery);
            titleView.setVisibility(View.VISIBLE);
            String st = context.getResources().getString(R.string.gallery_placement);
            st += " ";
            st += context.getResources().getString(R.string.gallery_placement2);
            titleView.setText(st);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(R.string.gallery_placement3);

            itemView.setOnClickListener(view -> PayGalleryActivity.start(view.getContext()));
        }
    }

    /**
     * Checked in the same order as the cases in onCreateViewHolder; an item of any other type
     * throws instead of getting a guessed layout.
     */
    @Override
    public int getItemViewType(int position) {
        BaseItem baseItem = getItem(position);
        if (baseItem instanceof UpCard) {
            return 0;
        } else if (baseItem instanceof VipCard) {
            return 1;
        } else if (baseItem instanceof GalleryCard) {
            return 2;
        } else if (baseItem instanceof Story) {
            return 3;
        }
        throw new IllegalArgumentException("Invalid position " + position);
    }

    /**
     * The position is stored in two places: replacing the entry in cards keeps that list current,
     * while the loop below updates the instance the adapter is displaying. Locking on cards keeps
     * this method and setVipCardDays from interleaving. Only the first UpCard in each list is
     * touched.
     */
    public void setUpPosition(Integer position) {

        synchronized (cards) {

            // also update the stored cards
            for (int i = 0; i < cards.size(); i++) {
                BaseItem baseItem = cards.get(i);
                if (baseItem instanceof UpCard) {
                    cards.set(i, new UpCard(position));
                    break;
                }
            }

            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                BaseItem baseItem = getItem(i);
                if (baseItem instanceof UpCard) {
                    UpCard upCard = (UpCard) baseItem;
                    // Compared before assigning, so a rebind is requested only when the rank
                    // actually differs; setting 3 over 3 triggers nothing.
                    boolean isContentsChanged = !ObjectsCompat.equals(position, upCard.position);
                    // Mutates the item already in the adapter, so the diff callback will not
                    // notice it; the explicit notifyItemChanged(i) below is what refreshes the row.
                    upCard.position = position;

                    if (isContentsChanged) {
                        notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same two-step update as setUpPosition, applied to the VIP card. The int is boxed, so after
     * this call days is not null and the "..." state cannot return through this method.
     */
    public void setVipCardDays(int days) {

        synchronized (cards) {

            // also update the stored cards
            for (int i = 0; i < cards.size(); i++) {
                BaseItem baseItem = cards.get(i);
                if (baseItem instanceof VipCard) {
                    cards.set(i, new VipCard(days));
                    break;
                }
            }

            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                BaseItem baseItem = getItem(i);
                if (baseItem instanceof VipCard) {
                    VipCard vipCard = (VipCard) baseItem;
                    boolean isContentsChanged = !ObjectsCompat.equals(days, vipCard.days);
                    // The displayed object is mutated, as with the raise card, so
                    // notifyItemChanged below is what makes the row redraw.
                    vipCard.days = days;

                    if (isContentsChanged) {
                        notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Inner (non-static) class, so each UpCard holds a reference to the adapter that made it.
     * position stays null until setUpPosition supplies a rank.
     */
    private class UpCard implements BaseItem {
        private Integer position;

        UpCard(Integer position) {
            this.position = position;
        }

        @Override
        public boolean isSameItem(Object other) {
            return other instanceof UpCard;
        }

        @Override
        public boolean isSameContent(Object other) {
            // The cast relies on DiffUtil comparing contents only after isSameItem has returned
            // true, that is, against another UpCard.
            UpCard upCard = (UpCard) other;
            return ObjectsCompat.equals(position, upCard.position);
        }
    }

    /**
     * Unlike UpCard this class is static; days stays null until setVipCardDays is called.
     */
    static class VipCard implements BaseItem {
        private Integer days;

        VipCard(Integer days) {
            this.days = days;
        }

        @Override
        public boolean isSameItem(Object other) {
            return other instanceof VipCard;
        }

        @Override
        public boolean isSameContent(Object other) {
            VipCard vipCard = (VipCard) other;
            return ObjectsCompat.equals(days, vipCard.days);
        }
    }
}
