/*
 * Shows the gifts from its arguments in a ViewPager, one page per gift, opens on a chosen gift and
 * drives left and right arrow buttons that step between pages. onCreateView finds the views and
 * applies top padding. onViewCreated then builds the GiftPagerAdapter from the gifts, the isMe
 * flag and the action listener, so setActionListener and setClickedGift must be called before the
 * view is created to take effect. Page-change events and arrow clicks both work from the adapter's
 * tracked current position.
 */
package ru.quavinia.android.ui.gift.slide;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.object.Gift;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;

public class GiftsPagerFragment extends ProgressFragment {

    private static final String TAG = GiftsPagerFragment.class.toString();

    ArrayList<Gift> gifts = null;
    ViewPager viewPager;
    GiftPagerAdapter adapter;
    AppCompatImageView arrowLeft, arrowRight;
    GiftPagerAdapter.GiftActionListener actionListener;
    Gift clickedGift = null;
    boolean isMe = false;

    /**
     * The flag stored here is passed by the adapter to every page as its editable flag.
     */
    public static GiftsPagerFragment newInstance(ArrayList<Gift> gifts, boolean isMe){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("gift_list", gifts);
        bundle.putBoolean("is_me", isMe);

        GiftsPagerFragment fragment = new GiftsPagerFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void nextPage() {
        viewPager.setCurrentItem(adapter.getNextPosition());
    }

    private void previousPage() {
        viewPager.setCurrentItem(adapter.getPrevPosition());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------> GiftPagerFragment.onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Reads the list from the arguments only while gifts is still null, so a list held
            // from an earlier view is reused.
            if (gifts == null) {
                gifts = new ArrayList<>();
                gifts = getArguments().getParcelableArrayList("gift_list");
            }

            isMe = getArguments().getBoolean("is_me");

        } else{
            Log.e(TAG, "-----------> arguments is null !");
        }

        if (gifts != null) Log.d(TAG, "--------------> giftsList.size = " +  gifts.size());
        // The adapter shares this same list, so its clearGift edits are visible here too.
        adapter = new GiftPagerAdapter(getChildFragmentManager(), gifts, actionListener, isMe);
        viewPager.setAdapter(adapter);

        int currentPosition = 0;

        // Picks the last gift whose id matches the clicked one. With no match, or no clicked gift,
        // the pager opens at position 0.
        if (clickedGift != null) {
            Log.d(TAG, "----------> clickedGift: " + clickedGift.getName() + " | id = " + clickedGift.getGiftId());
            for (int i = 0; i < gifts.size(); i++) {
                if (gifts.get(i).getGiftId() == clickedGift.getGiftId()) {
                    currentPosition = i;
                }
            }
        } else {
            Log.e(TAG, "-----------> clickedGift is null !");
        }

        viewPager.setCurrentItem(currentPosition);

        // Both arrows are hidden when there are zero or one gifts.
        if (gifts != null && gifts.size() > 1) updateArrows(currentPosition);
        else {
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(pageChangeListener);

        arrowLeft.setOnClickListener(v -> previousPage());

        arrowRight.setOnClickListener(v -> nextPage());
    }

    /**
     * Darkens the arrow at an end: position 0 blackens the left arrow, the last position blackens
     * the right, and middle positions show both arrows in the normal style.
     */
    private void updateArrows(int position) {
        if (position == 0) {
            arrowLeft.setImageResource(R.drawable.ic_gift_arrow_left_black);
            arrowRight.setImageResource(R.drawable.ic_gift_arrow_right);
        } else if (position == adapter.getCount() - 1){
            arrowLeft.setImageResource(R.drawable.ic_gift_arrow_left);
            arrowRight.setImageResource(R.drawable.ic_gift_arrow_right_black);
        } else {
            arrowLeft.setImageResource(R.drawable.ic_gift_arrow_left);
            arrowRight.setImageResource(R.drawable.ic_gift_arrow_right);
        }
    }

    public void clearAdapter() {
        viewPager.setAdapter(null);
        adapter = null;
    }

    /**
     * Clears the gift's description, then detaches and reattaches the same adapter so the pages
     * are rebuilt from the edited list. The position is read first because reattaching restarts
     * the pager at 0, and setPrimaryItem then overwrites the stored value.
     */
    public void onGiftRemoved(Gift gift) {
        if (adapter != null) {
            adapter.clearGift(gift);
            int currentPosition = adapter.getCurrentPosition();
            viewPager.setAdapter(null);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * Only onPageSelected does anything: it restyles the arrows for the newly selected page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "------------> onGiftPageSelected() position = " + position);
            updateArrows(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public GiftsPagerFragment setActionListener(GiftPagerAdapter.GiftActionListener actionListener) {
        this.actionListener = actionListener;

        return this;
    }

    public void setClickedGift(Gift clickedGift) {
        this.clickedGift = clickedGift;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------> GiftPagerFragment.onCreate()");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gifts_pager, container, false);

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        viewPager = view.findViewById(R.id.gift_view_pager);
        arrowLeft = view.findViewById(R.id.gift_arrow_left);
        arrowRight = view.findViewById(R.id.gift_arrow_right);

        // A stored top offset above 0 takes priority; otherwise the offset is computed from the
        // activity. Padding is applied only when the result is positive.
        int yOffset = (AppPreferences.getInstance().getTopOffset() > 0) ?
                AppPreferences.getInstance().getTopOffset() : ActivityUtils.getTopOffset(getActivity());

        if (yOffset > 0) {
            viewPager.setPadding(0, yOffset, 0, 0);
        }


        return view;
    }
}
