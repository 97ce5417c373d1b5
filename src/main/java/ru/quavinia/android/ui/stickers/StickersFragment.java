/*
 * Lets the user pick a sticker pack and then a sticker from it, for a host fragment that receives
 * the choices. The sticker sets come in through the arguments Bundle built by newInstance, and
 * onCreateView builds two lists from them: pack icons in a horizontal strip and the selected
 * pack's stickers in a four-column grid. Choosing a pack calls selectCategory, which moves the
 * strip's highlight and refills the grid from that pack's map. The parent fragment must implement
 * OnStickerClickListener; it gets sticker taps and emoticon taps. getStickerCode and getStickerUrl
 * convert between a sticker's picture and its "*key*" code.
 */
package ru.quavinia.android.ui.stickers;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.vo.StickerSet;

public class StickersFragment extends ProgressFragment {

    /**
     * Kept on the fragment, not the view, so a recreated view opens on the last chosen pack.
     */
    private int selectedCategory = 0;
    private List<StickerSet> stickerSets = new ArrayList<>();
    /**
     * A single list reused for every pack; the grid adapter holds this same list.
     */
    private ArrayList<String> stickerUrls = new ArrayList<>();
    private ArrayList<Uri> categoryUris = new ArrayList<>();
    private RecyclerView categoryRecyclerView;
    private RecyclerView stickerRecyclerView;
    private StickersImagesAdapter stickersAdapter;
    private OnStickerClickListener listener;
    private StickersCategoryImagesAdapter categoryAdapter;

    private void collectCategoryUris() {
        for (StickerSet stickerSet : stickerSets) {
            // Appends without clearing; onCreateView clears the list first so a recreated view
            // does not repeat icons.
            categoryUris.add(stickerSet.getCategoryIcon());
        }
    }

    public static StickersFragment newInstance(List<StickerSet> stickerSets) {

        Bundle args = new Bundle();

        args.putParcelableArrayList("stickersList", new ArrayList<>(stickerSets));
        StickersFragment fragment = new StickersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void selectCategory(int i) {
        selectedCategory = i;
        categoryAdapter.setSelectedCategory(i);
        Map<String, String> stickers = stickerSets.get(i).getStickers();
        stickerUrls.clear();
        // The grid follows the iteration order of the pack's map values, and the keys are dropped
        // here; findStickerKey gets a key back from a URL.
        stickerUrls.addAll(stickers.values());
        stickersAdapter.setStickerUrls(stickerUrls);
    }

    @Override
    protected int getProgressViewId() {
        return 0;
    }

    @Override
    protected int getContentViewId() {
        return R.id.progress;
    }

    /**
     * Searches only the selected pack and compares values without regard to case. If several
     * entries match, the last one found wins; if none match, the result is an empty string.
     */
    public String findStickerKey(String stickerName){
        String key = "";
        for (Map.Entry<String, String> entry : stickerSets.get(selectedCategory).getStickers().entrySet()) {
            if(entry.getValue().equalsIgnoreCase(stickerName)) key = entry.getKey();
        }
        return key;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        try {
            // The parent is passed in explicitly at the end of onCreateView, after stickersAdapter
            // exists, because the listener is handed straight to that adapter.
            listener = (OnStickerClickListener) childFragment;
            stickersAdapter.setListener(listener);
        } catch (ClassCastException e){
            // Rethrows with a message naming the fragment that does not implement the interface.
            throw new ClassCastException(childFragment.toString() + "must implement OnStickerClickListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stickers_view, container, false);
        stickerSets = getArguments().getParcelableArrayList("stickersList");
        // Rebuilds the icon list from the argument sets each time the view is created.
        categoryUris.clear();
        collectCategoryUris();
        categoryRecyclerView = root.findViewById(R.id.stickers_category_list_view);
        categoryAdapter = new StickersCategoryImagesAdapter(categoryUris, selectedCategory, new StickersCategoryImagesAdapter.StickerCategoryOnClickListener() {
            @Override
            public void onCategorySelected(int position) {
                selectCategory(position);
            }

            @Override
            public void onEmoticonClick() {
                // The strip itself is passed as the anchor view for whatever the host shows.
                listener.onCategoryListTapped(categoryRecyclerView);
            }
        });
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        stickerRecyclerView = root.findViewById(R.id.stickers_list_view);
        stickersAdapter = new StickersImagesAdapter(new ArrayList<String>());
        stickerRecyclerView.setAdapter(stickersAdapter);
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        stickerRecyclerView.setNestedScrollingEnabled(false);
        // Fills the grid for the current category; this must run after both adapters exist,
        // because selectCategory uses each of them.
        selectCategory(selectedCategory);
        onAttachFragment(getParentFragment());
        return root;
    }

    /** The code a comment carries for a sticker of the selected pack ("*key*"). */
    public String getStickerCode(String url) {
        // For example, a selected pack entry "smile" -> url gives "*smile*" for that url, and an
        // unknown url gives "**".
        return "*" + findStickerKey(url) + "*";
    }

    /** The picture of a sticker code ("*key*") in any pack; null when no pack holds it. */
    public String getStickerUrl(String code) {
        // Strips every asterisk before the lookup, so "*smile*" is looked up as "smile".
        return StickerSet.findSticker(stickerSets, code.replace("*", ""));
    }

    public interface OnStickerClickListener {
        void onStickerSelected(String url);
        void onCategoryListTapped(View anchor);
    }
}
