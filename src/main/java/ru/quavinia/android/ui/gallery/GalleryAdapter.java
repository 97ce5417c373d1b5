/*
 * Shows gallery photos in a RecyclerView list, diffing each submitted list with DiffUtil and
 * loading images through the Glide request manager given to the constructor. onCreateViewHolder
 * inflates a list_gallery_item row, and onBindViewHolder passes the item at that position to the
 * holder, which picks a URL and then starts or clears the image load.
 */
package ru.quavinia.android.ui.gallery;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.dating.mylove.R;

import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.utils.GlideHelper;

public class GalleryAdapter extends ListAdapter<PhotoGallery, GalleryAdapter.ViewHolder> {
    private GlideRequests glideRequests;

    GalleryAdapter(GlideRequests glideRequests) {
        // Rows count as the same photo when their small avatar URLs are equal, and their contents
        // as unchanged when their photo ids are equal. ObjectsCompat.equals treats two nulls as
        // equal, so all rows without a small URL match each other.
        super(new DiffUtil.ItemCallback<PhotoGallery>() {
            @Override
            public boolean areItemsTheSame(PhotoGallery oldPhoto, PhotoGallery newPhoto) {
                return ObjectsCompat.equals(oldPhoto.getSmallAvatarUrl(),
                        newPhoto.getSmallAvatarUrl());
            }

            @Override
            public boolean areContentsTheSame(PhotoGallery oldPhoto, PhotoGallery newPhoto) {
                return ObjectsCompat.equals(oldPhoto.getPhotoId(),
                        newPhoto.getPhotoId());
            }

        });
        // Every holder loads through this one request manager, so their requests follow the
        // lifecycle it was created for.
        this.glideRequests = glideRequests;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PhotoGallery photoGallery = getItem(position);
        holder.bind(photoGallery);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gallery_item, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.foto);
        }

        public void bind(PhotoGallery photoGallery) {
            // Prefer the thumbnail, fall back to the full picture
            String path = photoGallery.getSmallAvatarUrl();
            // TextUtils.isEmpty also accepts null. Example: a null small URL with a large URL set
            // loads the large one, and two empty URLs fall through to the clear branch.
            if (TextUtils.isEmpty(path)) {
                path = photoGallery.getLargeAvatarUrl();
            }
            if (!TextUtils.isEmpty(path)) {
                // Loads a bitmap with corners rounded by the gallery_rounded dimension,
                // cross-faded over the ph_gallery placeholder.
                glideRequests
                        .asBitmap()
                        .apply(
                                GlideHelper.roundedCorners(imageView.getResources().getDimensionPixelSize(R.dimen.gallery_rounded))
                        )
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(path)
                        .placeholder(R.drawable.ph_gallery)
                        .into(imageView);
            } else {
                // Clearing cancels any load still pending for this recycled view and removes its
                // old image, so the row never shows another item's photo.
                glideRequests.clear(imageView);
            }
        }
    }
}
