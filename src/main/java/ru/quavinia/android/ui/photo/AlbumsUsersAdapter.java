/*
 * Flattens photos and albums into one RecyclerView list of album headers, optional add buttons and
 * photos, using view types 1, 2 and 3. A photo belongs to an album when its getPhotoId equals the
 * album's getTitle, ignoring case. When albums are given, starred photos are gathered under the
 * key hidden; when none are given, one album is derived per distinct caption. updateData replaces
 * the inputs and rebuilds everything. A photo tap finds the photo's group in photosByAlbum and
 * passes that group and the index within it to the listener.
 */
package ru.quavinia.android.ui.photo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;

class AlbumsUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean editable;
    private ArrayList<Photo> photos;
    private ArrayList<Album> albums;
    /**
     * Replaced by groupPhotosByAlbum with the photos as an array when no albums are given.
     */
    private Photo[] photoArray;
    /**
     * Distinct captions met in groupPhotosByAlbum; each new one creates one derived album.
     */
    private ArrayList<String> albumIds;

    /**
     * Album title, or hidden for starred photos, mapped to that album's photos; photo clicks
     * search it to find the group.
     */
    private HashMap<String, ArrayList<Photo>> photosByAlbum = new HashMap<>();
    private ArrayList<Album> derivedAlbums;
    private AlbumOnClickListener listener;
    /**
     * Album, AddButton and Photo objects in display order; getItemViewType picks the view type by
     * class.
     */
    private List<Object> items;
    /**
     * Null means the default string resource is used; the setters do not notify, so a change shows
     * only on the next bind.
     */
    String intimatePhotoText = null;

    String moderationText = null;

    AlbumsUsersAdapter(ArrayList<Photo> photos, boolean editable, ArrayList<Album> albums, Photo[] photoArray, AlbumOnClickListener listener) {
        this.photos = photos;
        this.editable = editable;
        this.albums = albums;
        this.photoArray = photoArray;
        this.listener = listener;

        albumIds = new ArrayList<>();
        derivedAlbums = new ArrayList<>();
        buildItems();
    }

    /**
     * Derived albums take the caption as description and the first such photo's getPhotoId as
     * title. E.g. captions A, A, B with ids x, x, y give albums (A, x) and (B, y), so x maps to
     * two photos and y to one.
     */
    private HashMap<String, ArrayList<Photo>> groupPhotosByAlbum(ArrayList<Photo> photos) {
        HashMap<String, ArrayList<Photo>> photosList = new HashMap<>();
        photoArray = photos.toArray(new Photo[photos.size()]);
        // Cleared because the adapter keeps these lists across updateData calls.
        albumIds.clear();
        derivedAlbums.clear();

        for (Photo photo : photoArray) {
            if (!albumIds.contains(photo.getCaption())) {
                albumIds.add(photo.getCaption());
                Album newAlbum = new Album();
                newAlbum.setDescription(photo.getCaption());
                newAlbum.setTitle(photo.getPhotoId());
                derivedAlbums.add(newAlbum);
            }
        }
        for (Album album : derivedAlbums) {
            ArrayList<Photo> albumPhotos = new ArrayList<>();
            for (Photo photo : photoArray) {
                if (photo.getPhotoId().equalsIgnoreCase(album.getTitle())) {
                    albumPhotos.add(photo);
                }
            }
            // Two captions whose first photos share an id give the same key; only the first
            // album's list is stored.
            if (!photosList.containsKey(album.getTitle())) {
                photosList.put(album.getTitle(), albumPhotos);
            }
        }
        return photosList;
    }

    private void buildItems() {
        // An empty albums list switches to deriving albums from captions.
        if (albums.size() != 0) {
            ArrayList<Photo> hiddenPhotos = new ArrayList<>();
            for (Album album : albums) {
                ArrayList<Photo> photoIds = new ArrayList<>();
                for (Photo photo : photos) {
                    if (photo.getPhotoId().equalsIgnoreCase(album.getTitle()) && !photo.isStarred()) {
                        photoIds.add(photo);
                    } else {
                        // Starred photos never join an album; the contains check keeps each one
                        // from being added once per album walked.
                        if (photo.isStarred() && !hiddenPhotos.contains(photo)) {
                            hiddenPhotos.add(photo);
                        }
                    }
                }
                // Albums with the same title share one key, and the last one's list wins.
                photosByAlbum.put(album.getTitle(), photoIds);
            }

            photosByAlbum.put("hidden", hiddenPhotos);
        } else {
            photosByAlbum = groupPhotosByAlbum(photos);
        }

        items = new ArrayList<>();
        // Editable mode, or any mode with albums given, lists the given albums. Read-only mode
        // with no albums given lists the derived ones.
        for (Album album : editable || albums.size() != 0 ? albums : derivedAlbums) {
            List<Photo> photoIds = photosByAlbum.get(album.getTitle());
            // An album whose title has no entry is skipped with its header; one with an empty list
            // still shows its header.
            if (photoIds == null) {
                continue;
            }
            items.add(album);
            if (editable) {
                // Gives header, add button, then that album's photos, e.g. 1 + 1 + 4 rows for an
                // album of four photos.
                items.add(new AddButton(album));
            }
            items.addAll(photoIds);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type decides the cast; items of type 0 are never bound.
        switch (holder.getItemViewType()) {
            case 1:
                Album header = (Album) items.get(position);
                ((HeaderViewHolder) holder).bind(header);
                break;

            case 3:
                Photo photo = (Photo) items.get(position);
                ((PhotoViewHolder) holder).bind(photo);
                break;

            case 2:
                AddButton button = (AddButton) items.get(position);
                ((ButtonViewHolder) holder).bind(button);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_album_photos_view, parent, false);
                return new HeaderViewHolder(viewHeader);
            case 3:
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_album_photo, parent, false);
                return new PhotoViewHolder(viewItem);
            case 2:
                View viewButton = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_add_photo, parent, false);
                return new ButtonViewHolder(viewButton);

            default:
                return null;
        }
    }

    public void updateData(ArrayList<Photo> photos, boolean editable, ArrayList<Album> albums, Photo[] photoArray) {
        this.photos = photos;
        this.editable = editable;
        this.albums = albums;
        // When no albums are given, buildItems replaces this array with one built from photos.
        this.photoArray = photoArray;

        buildItems();
        // Rebuilds the whole item list and redraws every row.
        notifyDataSetChanged();
    }

    public void setModerationText(String moderationText) {
        this.moderationText = moderationText;
    }

    public void setIntimatePhotoText(String text) {
        this.intimatePhotoText = text;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView editButton;

        HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.header_album_title);
            editButton = view.findViewById(R.id.header_edit_button);
        }

        public void bind(Album album) {
            String title = album.getDescription();

            // Trimming before the second check makes a description of only spaces fall back to
            // default_album_name.
            if (!TextUtils.isEmpty(title)) {
                title = title.trim();
            }

            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText(R.string.default_album_name);
            }

            if (editable) {
                editButton.setVisibility(View.VISIBLE);
                // The hidden header gets the hide icon and onHiddenAlbumClick; every other header
                // gets the edit icon and reports its own album.
                if (album.getTitle().equalsIgnoreCase("hidden")) {
                    editButton.setImageResource(R.drawable.ic_hide);
                    editButton.setOnClickListener(v -> listener.onHiddenAlbumClick());
                } else {
                    editButton.setImageResource(R.drawable.ic_edit);
                    editButton.setOnClickListener(v -> listener.onAlbumEditClick(album));
                }
            } else {
                // INVISIBLE keeps the button's space in the layout.
                editButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private TextView rejectText;

        PhotoViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.album_photo_element);
            rejectText = view.findViewById(R.id.text_reject);
        }

        public void bind(Photo photo) {
            String thumbnailUrl = photo.getUrlThumb();

            // An unmoderated photo without a thumbnail shows the moderation text, a moderated
            // intimate one the intimate text, and any other shows its thumbnail URL as text when
            // there is one.
            if (!photo.isModerated() && TextUtils.isEmpty(thumbnailUrl)) {
                rejectText.setVisibility(View.VISIBLE);
                if (moderationText != null) {
                    rejectText.setText(moderationText);
                } else {
                    rejectText.setText(R.string.not_moderated_photo_short);
                }
            } else if (photo.isModerated() && photo.isIntimate()) {
                rejectText.setVisibility(View.VISIBLE);
                if (intimatePhotoText != null) {
                    rejectText.setText(intimatePhotoText);
                } else {
                    rejectText.setText(R.string.intimate_photo_is_hidden_short);
                }
            } else {
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    rejectText.setVisibility(View.GONE);
                } else {
                    rejectText.setVisibility(View.VISIBLE);
                    rejectText.setText(thumbnailUrl);
                }
            }

            // Cleared first so a recycled view does not keep the previous image while Glide loads.
            photoView.setImageDrawable(null);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            GlideApp.with(photoView.getContext())
                    .load(photo.getUrl())
                    .placeholder(R.drawable.placeholder_photo)
                    .into(photoView);
            itemView.setOnClickListener(v -> {
                // The first group holding this photo wins; HashMap order is unspecified, so a
                // photo in more than one group may report either, and a photo in none does
                // nothing.
                for (Map.Entry<String, ArrayList<Photo>> pair : photosByAlbum.entrySet()) {
                    int localIndex = pair.getValue().indexOf(photo);
                    if (localIndex < 0) continue;


                    // Photos with status require_verify go to onRequireVerifyClick instead of
                    // onPhotoClick.
                    if ("require_verify".equals(photo.getStatus())) {
                        listener.onRequireVerifyClick(photo);
                    } else {
                        listener.onPhotoClick(pair.getValue(), localIndex);
                    }
                    break;
                }
            });
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {

        ButtonViewHolder(View view) {
            super(view);
        }

        public void bind(AddButton button) {
            // Reports the album this button was created for in buildItems.
            itemView.setOnClickListener(v -> listener.onAddPhotosClick(button.album));
        }
    }

    /**
     * Marker item placed after each header in editable mode, holding that header's album.
     */
    private class AddButton {

        private Album album;

        AddButton(Album album) {
            this.album = album;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);

        if (object instanceof Photo) {
            return 3;
        } else if (object instanceof Album) {
            return 1;
        } else if (object instanceof AddButton) {
            return 2;
        } else {
            // Type 0 has no holder; onCreateViewHolder returns null for it.
            return 0;
        }
    }

    /**
     * onPhotoClick gets the whole group and the tapped photo's index within it, not its adapter
     * position.
     */
    public interface AlbumOnClickListener {
        void onPhotoClick(List<Photo> photoIds, int index);

        void onAlbumEditClick(Album album);

        void onHiddenAlbumClick();

        void onRequireVerifyClick(Photo photo);

        void onAddPhotosClick(Album album);
    }
}
