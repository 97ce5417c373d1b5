/*
 * Lists gallery photos as tiles, one of which can be selected; the selected position is kept in a
 * static field. Each PhotoViewHolder gets this adapter as its click listener, bindPhoto stores a
 * (photo, position) pair in the row's tag, and onClick reads that pair back for the registered
 * GalleryOnClickListener. setSelectedPos2 notifies the old and new positions with Boolean
 * payloads, which the payload onBindViewHolder applies to the check mark only. A full bind loads
 * the rounded photo and a state label, and that label can also clear the selection.
 */
package ru.quavinia.android.ui.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dating.mylove.R;

import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.utils.DrawableUtils;

public class GalleryPhotoAdapter extends ListAdapter<PhotoGallery, RecyclerView.ViewHolder> implements View.OnClickListener {
    private final String
            logTag = GalleryPhotoAdapter.class.toString();
    /**
     * Static, so the selection is shared by every instance of this adapter and outlives any one of
     * them; -1 means no selection.
     */
    private static int selectedPos = -1;

    public void setClickListener(GalleryOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface GalleryOnClickListener {
        void onItemClick(PhotoGallery photoGallery, int position);
    }

    private GalleryOnClickListener clickListener;

    GalleryPhotoAdapter() {
        // areItemsTheSame returns false for every pair, so DiffUtil reports each new list as
        // removals and insertions rather than as changed items.
        super(new DiffUtil.ItemCallback<PhotoGallery>() {
            @Override
            public boolean areItemsTheSame(PhotoGallery oldItem, PhotoGallery newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(PhotoGallery oldItem, PhotoGallery newItem) {
                return oldItem.getPhotoId() == newItem.getPhotoId();
            }

        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // getItemViewType returns 2 for every position, so this branch runs for every row.
        if (viewType == 2) {
            PhotoGallery photoGallery = getItem(position);
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            photoViewHolder.bindPhoto(photoGallery, position);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position, List<Object> payloads) {
        int viewType = getItemViewType(position);
        // A payload only carries the checked state of the item
        if (viewType == 2 && payloads.size() > 0) {
            // Only the first payload is read. setSelectedPos2 sends true to the new position and
            // false to the old one, and this path toggles the check mark without reloading the
            // image.
            boolean isChecked = (Boolean) payloads.get(0);
            PhotoViewHolder itemViewHolder = (PhotoViewHolder) holder;
            itemViewHolder.checkedView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else {
            // With no payloads, the base adapter falls through to the two-argument
            // onBindViewHolder for a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, and every row becomes a PhotoViewHolder wired to this
        // adapter's onClick.
        return PhotoViewHolder.create(parent, GalleryPhotoAdapter.this);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final View checkedView;
        private final TextView textView;

        public PhotoViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_photo_element);
            checkedView = itemView.findViewById(R.id.gallery_photo_checked);
            textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(onClickListener);
        }

        public static RecyclerView.ViewHolder create(
                ViewGroup parent, View.OnClickListener listener) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.block_gallery_photo, parent, false);
            return new PhotoViewHolder(view, listener);
        }

        public void bindPhoto(PhotoGallery photoGallery, int pos) {
            GlideApp.with(image.getContext())
                    .asBitmap()
                    .load(photoGallery.getLargeAvatarUrl()).placeholder(R.drawable.ph_avatar_small)
                    .into(new BitmapImageViewTarget(image) {
                        // A null bitmap goes to the base target unchanged. A loaded bitmap is
                        // wrapped in a drawable rounded by the base_4dp dimension before it is
                        // shown.
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            if (bitmap == null) {
                                super.setResource(null);
                                return;
                            }
                            Drawable drawable = DrawableUtils.createRoundedDrawableWithRadius(image.getResources(),
                                    bitmap, R.dimen.base_4dp);
                            image.setImageDrawable(drawable);
                        }
                    });

            // Set on every full bind because holders are recycled: a row shows the check only when
            // its position equals the static selection.
            checkedView.setVisibility(selectedPos == pos ? View.VISIBLE : View.GONE);
            // Stores the position as it was at bind time, and onClick reports it unchanged.
            itemView.setTag(Pair.create(photoGallery, pos));

            textView.setText(photoGallery.getState());
            // A null state leaves the label with empty text and skips the selection rules below.
            if (photoGallery.getState() == null) return;
            // Photos that are not approved yet cannot stay selected
            switch (photoGallery.getState()) {
                case "allow":
                    textView.setVisibility(View.GONE);
                    break;
                case "wait":
                    textView.setText(R.string.gallery_wait);
                    textView.setBackgroundResource(R.color.bg_gallery_wait);
                    textView.setVisibility(View.VISIBLE);
                    // Example: if row 3 is selected and is rebound with state "wait", selectedPos
                    // becomes -1 and the check hides, and no listener is told.
                    if (selectedPos == pos) {
                        selectedPos = -1;
                        checkedView.setVisibility(View.GONE);
                    }
                    break;
                case "disallow":
                    textView.setText(R.string.gallery_disallow);
                    textView.setBackgroundResource(R.color.bg_gallery_disallow);
                    textView.setVisibility(View.VISIBLE);
                    if (selectedPos == pos) {
                        selectedPos = -1;
                        checkedView.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos2(int selectedPos) {
        Log.d(logTag, "-----------> setSelectedPos() position = " + selectedPos);
        // The parameter shadows the static field, so the class-qualified name still reads the old
        // selection. The assignment comes last so that both rows get refreshed. Example: moving
        // from 2 to 5 sends false to row 2, true to row 5, then stores 5.
        notifyItemRangeChanged(GalleryPhotoAdapter.selectedPos, 1, false);
        notifyItemRangeChanged(selectedPos, 1, true);
        GalleryPhotoAdapter.selectedPos = selectedPos;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The tag is the (photo, position) pair set in bindPhoto. A click with no listener
            // registered is ignored.
            Pair<PhotoGallery, Integer> item = (Pair<PhotoGallery, Integer>) view.getTag();
            clickListener.onItemClick(item.first, item.second);
        }
    }
}
