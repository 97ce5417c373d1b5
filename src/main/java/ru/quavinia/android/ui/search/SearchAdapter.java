/*
 * Binds a search result list with a header row and interleaved ads to a RecyclerView. Adapter
 * position 0 holds either an up button or a gallery button, ads sit at positions reported by the
 * base class, and every other position maps back to a result by subtracting the header and the ads
 * before it. Clicks on results and on either header button go to the SearchClickCallback given at
 * construction.
 */
package ru.quavinia.android.ui.search;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dating.mylove.R;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.ui.common.AdsRecyclerAdapter;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;

public class SearchAdapter extends AdsRecyclerAdapter<SearchResult> {

    private final static String TAG = SearchAdapter.class.toString();
    private final SearchClickCallback callback;

    SearchAdapter(SearchClickCallback callback, boolean isPremium, int startCount) {
        // ads are for those who have not paid
        super(startCount, !isPremium);
        this.callback = callback;
    }

    // View types: 1 up button, 2 search result, 3 ad, 4 gallery ride
    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SearchResult result;
        // Dispatches on the holder's own view type; result rows go through getItem, which removes
        // the header and ad offsets, and ad rows get the ad for their adapter position.
        switch (holder.getItemViewType()) {
            case 1:
                UpButtonViewHolder viewHolder = (UpButtonViewHolder) holder;
                viewHolder.bind();
                break;
            case 4:
                ((GalleryRideViewHolder)holder).bind();
                break;
            case 2:
                result = getItem(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bind(result, position);
                break;
            case 3:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bindAd(getAd(position), position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // An unrecognised type leaves holder null, and null is returned.
        RecyclerView.ViewHolder holder = null;
        switch (i) {
            case 3:
                View adView = inflateView(R.layout.ad_blocks, parent);
                holder = new AdViewHolder(adView);
                break;
            case 1:
                holder = UpButtonViewHolder.create(parent, callback::onUpButtonClick);
                break;
            case 4:
                holder = GalleryRideViewHolder.create(parent, callback::onGalleryClick);
                break;
            case 2:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
                holder = new ItemViewHolder(view);
                break;
        }

        return holder;
    }

    // 0 puts the up button first, 1 puts the gallery ride first
    int firstButtonType = 0;

    /**
     * Swaps which button occupies position 0; the change shows when row 0 is next bound.
     */
    public void toggleFirstButtonType() {
        Log.d(TAG, "--------------> changeFirstButtonType()");
        firstButtonType = firstButtonType == 0 ? 1 : 0;
    }

    @Override
    public SearchResult getItem(int position) {
        // Converts an adapter position to a list index: minus one for the header and minus the ads
        // before it, so position 5 with one earlier ad maps to index 3.
        position = position - 1 - getAdsBeforePosition(position);
        return super.getItem(position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, hiding the header too; otherwise header plus items
        // plus ads, so 10 results with 2 ads give 13.
        int listCount = items == null ? 0 : items.size();
        if(listCount > 0) {
            listCount++;
            listCount += getAdCount();
        }
        return listCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Ads are checked first, so an ad position wins over any other type.
        if(isAdPosition(position)) return 3;

        // Position 0 is the up button (1) when firstButtonType is 0, else the gallery button (4);
        // every other position is a result row (2).
        return position == 0 ? (firstButtonType == 0 ? 1 : 4) : 2;
    }

    public interface SearchClickCallback {
        void onItemClick(View view, SearchResult result, int position);
        void onUpButtonClick(View view);
        void onGalleryClick(View view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        public View viewedIndicator;
        public ImageView onlineIcon;
        public TextView photosCountView;
        public TextView userInfoView;
        public TextView cityView;
        public View topShadow;
         public View bottomShadow;

        ItemViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.photo);
            viewedIndicator = view.findViewById(R.id.viewed);
            onlineIcon = view.findViewById(R.id.online);
            photosCountView = view.findViewById(R.id.photos);
            userInfoView = view.findViewById(R.id.user_info);
            topShadow = view.findViewById(R.id.top_shadow);
            bottomShadow = view.findViewById(R.id.bottom_shadow);
            cityView = view.findViewById(R.id.city);
        }

        public void bind(SearchResult result, int position) {
            int photos;

            userInfoView.setText(result.getName() + ", " + result.getAge());

            Boolean isOnline = result.getOnline();
            // A null online flag hides the icon; otherwise its tint comes from the flag and the
            // parsed last-seen time.
            if(isOnline != null) {
                onlineIcon.setVisibility(View.VISIBLE);
                long onlineDate = TimeUtils.parseServerTime(result.getLastSeen());
                int onlineColor = UserUtil.getOnlineColor(onlineIcon.getContext(), result.getOnline(), onlineDate);
                onlineIcon.setColorFilter(onlineColor, PorterDuff.Mode.MULTIPLY);
            } else {
                onlineIcon.setVisibility(View.GONE);
            }

            // A null count is taken as 0, and the badge appears only for more than one photo.
            photos = result.getPhotosCount() == null ? 0 : result.getPhotosCount();
            if(photos > 1) {
                photosCountView.setText(String.valueOf(photos));
                photosCountView.setVisibility(View.VISIBLE);
            } else {
                photosCountView.setVisibility(View.GONE);
            }

            String photoUrl = result.getAvatar540();
            // Shadows start hidden and appear only once Glide delivers the photo, so a placeholder
            // is never shadowed.
            topShadow.setVisibility(View.GONE);
            bottomShadow.setVisibility(View.GONE);
            // Glide is used only for a non-empty URL that PhotosUtils accepts; otherwise a
            // sex-based placeholder is shown.
            if (!TextUtils.isEmpty(photoUrl) && PhotosUtils.isValidAvatar(result)) {
                // skipMemoryCache keeps these large images out of the memory cache, leaving reuse
                // to the disk cache.
                GlideApp.with(photoView.getContext()).load(photoUrl).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.placeholder_photo)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                topShadow.setVisibility(View.VISIBLE);
                                bottomShadow.setVisibility(View.VISIBLE);
                                // Returning false lets Glide still set the image into the view.
                                return false;
                            }
                        }).into(photoView);
            } else {
                // Clearing cancels any load started for an earlier binding of this recycled view,
                // so it cannot overwrite the placeholder.
                GlideApp.with(photoView.getContext()).clear(photoView);
                int resId = UserUtil.getPhotoPlaceholder(result.getSex());
                photoView.setImageResource(resId);
            }
            // The viewed marker shows whenever a last visit exists.
            viewedIndicator.setVisibility(result.getLastVisit() == null ? View.GONE : View.VISIBLE);

            // cityView is null when the inflated layout has no city view.
            if(cityView != null) {
                cityView.setText(result.getCity());
            }

            // The click reports the position captured at bind time.
            itemView.setOnClickListener(view -> callback.onItemClick(view, result, position));
        }
    }

}
