/*
 * Displays gallery photos in a RecyclerView, one holder per PhotoGallery item. ListAdapter diffs
 * each submitted list on a background thread using the item callback below, then rebinds only the
 * rows that changed. Each holder loads one avatar bitmap through the shared GlideRequests, with
 * rounded corners and a cross-fade. Photo taps go to the optional callback as a login plus the
 * gallery id converted to a String.
 */
package ru.quavinia.android.ui.search;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dating.mylove.R;

import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.vo.GlobalGallery.PhotoGallery;

public class GalleryAdapter extends ListAdapter<PhotoGallery, GalleryAdapter.ViewHolder> {
    private final GlideRequests glideRequests;
    @Nullable
    private final GalleryClickCallback clickCallback;

    /**
     * Both arguments are kept for the adapter's lifetime; a null callback makes every photo tap a
     * no-op.
     */
    public GalleryAdapter(@NonNull GlideRequests glideRequests,
                          @Nullable GalleryAdapter.GalleryClickCallback clickCallback) {
        // Rows are matched by item id; a matched row is rebound only when either avatar URI
        // differs, so a changed login with the same avatars keeps the stale title until the holder
        // is bound again.
        super(new DiffUtil.ItemCallback<PhotoGallery>() {
            @Override
            public boolean areContentsTheSame(@NonNull PhotoGallery oldItem, @NonNull PhotoGallery newItem) {
                return ObjectsCompat.equals(oldItem.getAvatar100(), newItem.getAvatar100()) &&
                        ObjectsCompat.equals(oldItem.getAvatar180(), newItem.getAvatar180());
            }

            @Override
            public boolean areItemsTheSame(@NonNull PhotoGallery oldItem, @NonNull PhotoGallery newItem) {
                return ObjectsCompat.equals(oldItem.getItemId(), newItem.getItemId());
            }
        });
        this.clickCallback = clickCallback;
        this.glideRequests = glideRequests;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.bind(getItem(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * title and galleryId are copied on each bind so that onClick reports the item currently
         * shown by this recycled holder.
         */
        String title;
        Long galleryId;
        ImageView photo;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.foto);
        }

        public void bind(PhotoGallery item) {
            title = item.getLogin();
            galleryId = item.getItemId();
            // The 180 avatar comes first and the 100 one is the fallback; with neither, any earlier
            // load is cleared and the placeholder is shown.
            Uri imageUri = item.getAvatar180();
            if (imageUri == null) {
                imageUri = item.getAvatar100();
            }
            if (imageUri != null) {
                glideRequests.asBitmap()
                        .apply(GlideHelper.roundedCornersOptions(photo.getResources().getDimensionPixelSize(R.dimen.gallery_rounded)))
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(imageUri)
                        .placeholder(R.drawable.ph_gallery)
                        .into(photo);
            } else {
                // Clearing cancels any request still pending from a previous item, so a late image
                // cannot land on a recycled holder.
                glideRequests.clear(photo);
                photo.setImageResource(R.drawable.ph_gallery);
            }
            // The holder is its own listener, so setting it again on each bind just replaces the
            // same instance.
            photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickCallback != null) {
                switch (v.getId()) {
                    case R.id.foto:
                        // String.valueOf on a null id yields the text "null", not null.
                        clickCallback.onPhotoClick(title, String.valueOf(galleryId));
                        break;
                }
            }
        }
    }

    /**
     * Implemented by the screen that owns the adapter; called on the main thread from the click
     * handler.
     */
    public interface GalleryClickCallback {
        void onPhotoClick(String login, String galleryId);
    }
}
