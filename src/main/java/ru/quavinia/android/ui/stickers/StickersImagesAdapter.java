/*
 * Shows a grid of sticker pictures loaded by URL with Glide and reports a tapped sticker's URL to
 * the listener set through setListener. StickersFragment swaps the whole list with setStickerUrls
 * when the user picks another pack, which redraws every cell.
 */
package ru.quavinia.android.ui.stickers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;

class StickersImagesAdapter extends RecyclerView.Adapter<StickersImagesAdapter.ViewHolder> {

    /**
     * Not copied: the fragment refills this same list and then passes it back in.
     */
    private ArrayList<String> stickerUrls;
    private StickersFragment.OnStickerClickListener listener;

    public StickersImagesAdapter(ArrayList<String> stickers) {
        this.stickerUrls = stickers;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.bind(stickerUrls.get(i));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_sticker, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setListener(StickersFragment.OnStickerClickListener listener) {
        this.listener = listener;
    }

    public void setStickerUrls(ArrayList<String> stickerUrls) {
        this.stickerUrls = stickerUrls;
        // Redraws every cell, since the whole pack may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickerUrls.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.sticker_image_element);
        }

        public void bind(final String url) {
            // Clears the picture left by the sticker this recycled holder showed before.
            imageView.setImageDrawable(null);
            if(!TextUtils.isEmpty(url)){
                GlideApp.with(imageView.getContext()).load(url).into(imageView);
            } else {
                // An empty or null URL cancels any pending Glide load into this view instead of
                // loading nothing.
                GlideApp.with(imageView.getContext()).clear(imageView);
            }
            // The listener is read at tap time, so it only has to be set before the first tap, not
            // before binding.
            imageView.setOnClickListener(view -> listener.onStickerSelected(url));
        }
    }
}
