/*
 * Shows a sticker picker as two horizontal lists. The top list holds one icon per StickerMessage,
 * the categories, and the bottom list holds the sticker images of the selected category. The list
 * of StickerMessage objects arrives in the fragment arguments. onCreateView builds both adapters
 * and selects category 0. Tapping a category refills stickerUrls and the sticker adapter, and
 * tapping a sticker passes its URL to the OnStickerClickListener set in onAttach. The two find
 * methods convert between sticker keys and URLs using the same per-category maps.
 */
package ru.quavinia.android.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.R;
import ru.quavinia.android.object.StickerMessage;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.UserUtil;

public class StickersFragment extends ProgressFragment {

    /**
     * Set by onAttach at the end of onCreateView; the sticker click handler checks it for null
     * before calling it.
     */
    private OnStickerClickListener clickListener;

    public interface OnStickerClickListener {
        public void onStickerClicked(String uri);
    }

    /**
     * Index into stickers of the category on display; the category adapter compares each row
     * position with it to draw the highlight.
     */
    private int selectedCategory = 0;
    /**
     * One StickerMessage per category, replaced by the argument list in onCreateView.
     */
    private ArrayList<StickerMessage> stickers = new ArrayList<StickerMessage>();
    /**
     * URLs of the current category's stickers, rebuilt on each selection and then copied into the
     * sticker adapter.
     */
    private ArrayList<String> stickerUrls = new ArrayList<String>();
    /**
     * Backs the category adapter directly, so changes to this list show once that adapter is
     * notified.
     */
    private ArrayList<String> categoryUrls = new ArrayList<String>();

    private HListView stickersListView;
    private HListView categoryListView;

    private StickersCategoryImagesAdapter categoryAdapter;
    private StickersImagesAdapter stickersAdapter;

    /**
     * Shared by both adapters: a 300 ms fade-in, RGB_565 bitmaps at two bytes per pixel with no
     * alpha, and power-of-two downsampling to save memory.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .a((Drawable) null)
            .a(true).b(true)
            .c(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    /**
     * The list is stored under "stickersList", the key onCreateView reads back.
     */
    public static StickersFragment newInstance(ArrayList<StickerMessage> stickers) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("stickersList", stickers);
        StickersFragment stickersFragment = new StickersFragment();
        stickersFragment.setArguments(bundle);
        return stickersFragment;
    }

    /**
     * Adds one icon per StickerMessage, in list order. It clears the list first, so calling it
     * again does not duplicate the icons.
     */
    private void fillCategoryUrls() {
        categoryUrls.clear();
        for (StickerMessage sticker : stickers) {
            categoryUrls.add(sticker.getCategoryIco());
        }
    }

    /**
     * The category must be a valid index into stickers; the method only rebuilds stickerUrls, so
     * the sticker list changes only when setStickerImages follows.
     */
    private void selectCategory(int category) {
        selectedCategory = category;
        StickerMessage stickerMessage = stickers.get(category);
        stickerUrls.clear();
        // getStickers is a HashMap, so stickers appear in the map's iteration order, not in any
        // sorted order.
        for (String url : stickerMessage.getStickers().values()) {
            stickerUrls.add(url);
        }
        // Redraws every category row, which moves the highlight to the new selectedCategory and
        // clears it from the old one.
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter contents with the given URLs; TargetApi marks the addAll call as
     * reached only on API 11 or later.
     */
    @TargetApi(11)
    private void setStickerImages(ArrayList<String> urls) {
        stickersAdapter.clear();

        // ArrayAdapter.addAll exists from API 11, so older devices add the items through the
        // helper instead.
        if (Build.VERSION.SDK_INT >= 11) {
            stickersAdapter.addAll(urls);
        } else {
            ArrayAdapterHelper.addAll(stickersAdapter, urls);
        }
        stickersAdapter.notifyDataSetChanged();
    }

    /**
     * Selection and the sticker refresh always go together here, so the highlight and the shown
     * stickers stay in step.
     */
    private void onCategorySelected(int category) {
        selectCategory(category);
        setStickerImages(stickerUrls);
    }

    @Override
    int getProgressViewId() {
        return R.id.progress;
    }

    @Override
    int getContentViewId() {
        return R.id.content_panel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dating.mylove.R.layout.fragment_stickers_view, container, false);

        Bundle args = getArguments();
        // The list must have been put under "stickersList", as newInstance does.
        stickers = args.getParcelableArrayList("stickersList");
        fillCategoryUrls();

        categoryListView = (HListView) view.findViewById(R.id.stickers_category_list_view);
        stickersListView = (HListView) view.findViewById(R.id.stickers_list_view);

        categoryAdapter = new StickersCategoryImagesAdapter(getActivity(), categoryUrls);
        stickersAdapter = new StickersImagesAdapter(getActivity(), new ArrayList<String>());
        categoryListView.setAdapter(categoryAdapter);
        stickersListView.setAdapter(stickersAdapter);

        // Shows the first category when the view is created; after a re-creation it shows the
        // index kept in selectedCategory.
        selectCategory(selectedCategory);
        setStickerImages(stickerUrls);
        // Passes the result of m() to onAttach, which requires it to implement
        // OnStickerClickListener or throws.
        onAttach(m());
        return view;
    }

    /**
     * Casts the given object to the listener type; on failure it throws a new ClassCastException
     * that names the object.
     */
    public void onAttach(Fragment activity) {
        try {
            clickListener = (OnStickerClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnStickerClickListener");
        }
    }

    /**
     * Searches only the selected category for an entry whose URL equals value, ignoring case. The
     * loop does not stop early, so the last matching entry in map order wins, and "" is returned
     * when none match.
     */
    public String findCategoryKey(String value) {
        StickerMessage sticker = stickers.get(selectedCategory);
        String key = "";

        for(Map.Entry<String, String> entry : sticker.getStickers().entrySet()){
            key = (entry.getValue().equalsIgnoreCase(value)) ? entry.getKey() : key;
        }

        return key;
    }

    /**
     * Searches every category. containsKey needs an exact key, then the inner loop takes the first
     * entry whose key matches ignoring case. A later category holding the same key overwrites the
     * result, and "" means not found.
     */
    public String findStickerValue(String key) {
        String result = "";
        for (StickerMessage sticker : stickers) {
            HashMap<String, String> mp = sticker.getStickers();
            if (mp.containsKey(key)) {
                for(Map.Entry<String, String> entry : mp.entrySet()){
                    if (entry.getKey().equalsIgnoreCase(key)) {
                        result = entry.getValue();
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void s() {
        super.s();
    }

    @Override
    public void t() {
        super.t();
    }

    @Override
    public void u() {
        super.u();
    }

    /**
     * Raw ArrayAdapter of sticker URL strings; getItem and remove are routed through typed helpers
     * that cast to String.
     */
    class StickersImagesAdapter extends ArrayAdapter {

        public StickersImagesAdapter(Context context, ArrayList<String> strings) {
            super(context, com.dating.mylove.R.layout.list_item_sticker, strings);
        }

        public String getStickerAt(int location) {
            return (String)super.getItem(location);
        }

        public void removeSticker(String sticker) {
            super.remove(sticker);
        }

        /**
         * getStickerAt calls super.getItem, so this override does not recurse.
         */
        @Override
        public Object getItem(int location) {
            return getStickerAt(location);
        }

        @Override
        public void remove(Object object) {
            removeSticker((String)object);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String sticker = getStickerAt(position);

            ViewHolder holder;
            // A recycled row that already has a holder reuses it; otherwise the row is inflated if
            // needed and its ImageView is looked up once and stored as the tag.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), com.dating.mylove.R.layout.list_item_sticker, null);
                }
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.sticker_image_element);
                convertView.setTag(holder);
            }

            // An empty or null URL shows the default image resource instead of a loaded image.
            if (!TextUtils.isEmpty(sticker)) {
                ImageLoader.getInstance().displayImage(sticker, holder.imageView, displayOptions);
            } else {
                ImageLoader.getInstance().a(holder.imageView);
                holder.imageView.setImageResource(UserUtil.getDefaultImageResource());
            }

            // The listener is set again on every bind, so a recycled row always reports the URL of
            // the sticker it now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onStickerClicked(sticker);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Same recycling pattern as the sticker adapter, over the category icon URLs, with the
     * selected row highlighted.
     */
    class StickersCategoryImagesAdapter extends ArrayAdapter {

        public StickersCategoryImagesAdapter(Context context, ArrayList<String> strings) {
            super(context, com.dating.mylove.R.layout.list_item_sticker_category, strings);
        }

        public String getCategoryAt(int location) {
            return (String)super.getItem(location);
        }

        public void removeCategory(String category) {
            super.remove(category);
        }

        @Override
        public Object getItem(int location) {
            return getCategoryAt(location);
        }

        @Override
        public void remove(Object object) {
            removeCategory((String)object);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String category = getCategoryAt(position);

            CategoryViewHolder holder;
            if (convertView != null && convertView.getTag() != null) {
                holder = (CategoryViewHolder) convertView.getTag();
            } else {
                if (convertView == null) {
                    convertView = View.inflate(getContext(), com.dating.mylove.R.layout.list_item_sticker_category, null);
                }
                holder = new CategoryViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.sticker_category_image_element);
                convertView.setTag(holder);
            }

            // The background is set on every bind, so a recycled row never keeps an outdated
            // highlight.
            if (position == selectedCategory) {
                holder.imageView.setBackgroundColor(getResources().getColor(com.dating.mylove.R.color.sticker_selected_category_color));
            } else {
                holder.imageView.setBackgroundColor(getResources().getColor(com.dating.mylove.R.color.sticker_bkg_color));
            }

            if (!TextUtils.isEmpty(category)) {
                ImageLoader.getInstance().displayImage(category, holder.imageView, displayOptions);
            } else {
                ImageLoader.getInstance().a(holder.imageView);
                holder.imageView.setImageResource(UserUtil.getDefaultImageResource());
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights the tapped icon at once; the notify in selectCategory then
                    // redraws all rows so the old highlight is cleared.
                    view.setBackgroundColor(getResources().getColor(com.dating.mylove.R.color.sticker_selected_category_color));
                    onCategorySelected(position);
                }
            });

            return convertView;
        }
    }

    /**
     * Stored as the row's tag so getView does not repeat findViewById for a reused row.
     */
    private static class ViewHolder {

        ImageView imageView;
    }

    private static class CategoryViewHolder {
        ImageView imageView;
    }
}
