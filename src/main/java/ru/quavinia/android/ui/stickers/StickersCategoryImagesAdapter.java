/*
 * Shows a horizontal strip of sticker-pack icons for the stickers panel, with one extra emoticon
 * entry in front of them. Row 0 is always the emoticon entry and row i shows pack icon i - 1, so
 * every row number is the category index plus one. A tap on a pack reports its category index to
 * the listener, and a tap on the emoticon entry calls onEmoticonClick. The owner moves the
 * highlight by calling setSelectedCategory.
 */
package ru.quavinia.android.ui.stickers;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;

/**
 * Adapter for the strip; the list it gets is read in place, not copied, so the owner must refresh
 * it after changing that list.
 */
class StickersCategoryImagesAdapter extends RecyclerView.Adapter<StickersCategoryImagesAdapter.CategoryViewHolder> {

    private final ArrayList<Uri> uris;
    private final StickerCategoryOnClickListener listener;
    /**
     * Index of the selected category, not a row number; the highlighted row is selectedPosition +
     * 1.
     */
    private int selectedPosition;

    StickersCategoryImagesAdapter(ArrayList<Uri> uris, int selectedPosition, StickerCategoryOnClickListener listener) {
        this.uris = uris;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder categoryViewHolder, int i) {
        // Row 0 gets a null uri because it draws a fixed icon; other rows shift down by one, so
        // for example row 3 shows uris.get(2).
        categoryViewHolder.bind(i == 0 ? null : uris.get(i - 1), i);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_sticker_category, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    public void setSelectedCategory(int selectedCategory) {
        // Redraws the old highlighted row, then stores the new index and redraws that row too, so
        // that only one row keeps the background. For example, going from category 0 to 2
        // refreshes rows 1 and 3.
        notifyItemChanged(selectedPosition + 1);
        selectedPosition = selectedCategory;
        notifyItemChanged(selectedPosition + 1);
    }

    @Override
    public int getItemCount() {
        // One row per pack plus the emoticon row, so an empty list still shows one row.
        return uris.size() + 1;
    }

    public interface StickerCategoryOnClickListener {
        void onCategorySelected(int position);
        void onEmoticonClick();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_category_image_element);
        }

        public void bind(Uri uri, final int position) {
            // Highlights this row only when it matches the selected category shifted by one; every
            // other row has its background cleared.
            imageView.setBackgroundResource(position == (selectedPosition + 1) ? R.color.bg_chat : 0);
            if (position == 0) {
                imageView.setImageResource(R.drawable.ic_emoticon);
                imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.bg_sticky_header), PorterDuff.Mode.MULTIPLY);
                imageView.setOnClickListener(view -> {
                    listener.onEmoticonClick();
                });
            } else {
                // Holders are recycled between rows, so the emoticon tint and the old picture are
                // cleared before a pack icon is loaded.
                imageView.setImageDrawable(null);
                imageView.clearColorFilter();
                if(uri != null) {
                    GlideApp.with(imageView.getContext()).load(uri).into(imageView);
                } else {
                    // A null icon cancels any Glide load still pending for this view, so a late
                    // result cannot fill a reused row.
                    GlideApp.with(imageView.getContext()).clear(imageView);
                }
                imageView.setOnClickListener(view -> {
                    // Converts the row back to a category index before reporting it.
                    listener.onCategorySelected(position - 1);
                });
            }
        }
    }
}
