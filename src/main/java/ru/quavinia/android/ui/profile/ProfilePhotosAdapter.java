/*
 * Shows a profile's photos in a RecyclerView, where position 0 is an avatar slot and every later
 * position maps onto a separate list of photos. setPhotos copies the incoming list, finds the
 * first photo whose getUserId() equals the id given to setPhotoId, and moves it into the avatar
 * slot, so setPhotoId must be called before setPhotos for that match to happen. Each bound holder
 * loads its photo through the shared Glide requests, or shows a gender-based placeholder when the
 * avatar slot is empty. Taps go to the click callback with the bound photo, which can be null.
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
import java.util.List;

import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.utils.UserUtil;

class ProfilePhotosAdapter extends RecyclerView.Adapter<ProfilePhotosAdapter.ViewHolder> {

    /**
     * Compared with each photo's getUserId() in setPhotos to pick the avatar; while it is null, no
     * avatar is picked.
     */
    private Long photoId;
    private List<Photo> photos;
    private Photo avatarPhoto;
    private final GlideRequests glide;
    private final PhotoOnClickCallback clickCallback;
    private String gender = null;

    ProfilePhotosAdapter(GlideRequests glide, PhotoOnClickCallback clickCallback) {
        this.glide = glide;
        this.clickCallback = clickCallback;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 always binds the avatar slot, even when avatarPhoto is null. Position n binds
        // photos index n-1, so position 3 binds photos.get(2).
        if (position == 0) {
            holder.bind(avatarPhoto);
        } else {
            holder.bind(photos.get(position - 1));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types are the layout ids returned by getItemViewType, so each case inflates the
        // id it matches; any other value throws.
        switch (viewType) {
            case R.layout.avatar_item:
                final View viewAvatar = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.avatar_item, parent, false);
                ViewHolder viewHolder = new ViewHolder(viewAvatar);
                return viewHolder;

            case R.layout.item_photo:
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_photo, parent, false);
                return new ViewHolder(view);

            default:
                throw new IllegalArgumentException("unknown view type " + viewType);
        }
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhotos(List<Photo> photos) {
        // Cleared first so that an avatar from an earlier list does not stay when the new list has
        // no match.
        avatarPhoto = null;
        // The copy is what the avatar is removed from, so the caller's own list is left as it was.
        this.photos = photos != null ? new ArrayList<>(photos) : null;

        if (photos != null && photoId != null) {
            for (Photo p : photos) {
                // The first match wins. The loop reads the argument list, and the removal below is
                // applied to the copy.
                if (p.getUserId() == photoId) {
                    avatarPhoto = p;
                    break;
                }
            }

            if (avatarPhoto != null) {
                this.photos.remove(avatarPhoto);
            }
        }

        // A full refresh is used because both the item count and the avatar can change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the avatar slot, so the count is 1 even for a null or empty list and only
        // the placeholder is shown.
        return (photos == null ? 0 : photos.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? R.layout.avatar_item : R.layout.item_photo;
    }

    interface PhotoOnClickCallback {
        void onPhotoClick(Photo photo);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView photoView;
        Photo photo;

        public ViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo);
        }

        public void bind(Photo photo) {
            this.photo = photo;

            if (this.photo != null) {
                String photoPath = photo.getUrlForDensity(itemView.getContext());
                if (!TextUtils.isEmpty(photoPath)) {
                    glide.load(photoPath)
                            .placeholder(R.drawable.placeholder_photo)
                            .into(photoView);
                } else {
                    // Clears any earlier load so that a recycled view does not keep showing
                    // another photo.
                    glide.clear(photoView);
                }
            } else {
                // A null photo reaches this branch only for an avatar slot with no match.
                int res = UserUtil.getPhotoPlaceholder(gender);
                photoView.setImageResource(res);
            }

            photoView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickCallback.onPhotoClick(photo);
        }
    }
}
