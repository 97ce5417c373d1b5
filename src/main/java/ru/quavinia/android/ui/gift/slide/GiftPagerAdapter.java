/*
 * Supplies one ItemGiftFragment page per gift and tracks which page the ViewPager has made
 * primary, so callers can compute neighbouring positions for arrow navigation. The adapter keeps
 * the caller's own ArrayList, so clearGift edits the caller's gifts in place.
 */
package ru.quavinia.android.ui.gift.slide;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ru.quavinia.android.object.Gift;

public class GiftPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = GiftPagerAdapter.class.toString();
    ArrayList<Gift> gifts;
    GiftActionListener actionListener;
    boolean isMe;
    ItemGiftFragment currentFragment;

    /**
     * Stays -1 until the ViewPager first calls setPrimaryItem; getPrevPosition turns that into 0.
     */
    private int currentPosition = -1;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Updated on every primary-page change; getCurrentPosition and the next and previous
        // calculations read only this value.
        currentPosition = position;
    }

    @Override
    public int getCount() {
        if (gifts != null) return gifts.size();
        else return 0;
    }

    public GiftPagerAdapter(FragmentManager fm, ArrayList<Gift> gifts, GiftActionListener actionListener, boolean isMe) {
        // With this behaviour only the primary page is resumed, and the other pages stop at
        // STARTED.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.gifts = gifts;
        this.actionListener = actionListener;
        this.isMe = isMe;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "------------> GiftPagerAdapter.getItem = " + position);
        // An out-of-range position gets a blank fragment with no arguments, which logs a null-gift
        // error and binds nothing.
        if (position < getCount()) {
            currentFragment = ItemGiftFragment.newInstance(gifts.get(position), isMe)
                    .setActionListener(actionListener);
            return currentFragment;
        } else {
            return new ItemGiftFragment();
        }
    }

    public int getNextPosition() {
        int position = currentPosition;

        // Advances only while a later page exists: with 5 gifts, position 3 gives 4, but position
        // 4 stays 4.
        if (currentPosition <= getCount() - 2) {
            position = currentPosition + 1;
        }

        Log.d(TAG, "------------> getNextPosition = " + position + " | mCurrentPosition = " + currentPosition);

        return position;
    }


    public int getPrevPosition() {
        int position = currentPosition;
        if (currentPosition > 0) {
            position = currentPosition - 1;
        } else {
            position = 0;
        }

        Log.d(TAG, "------------> getPrevPosition = " + position + " | mCurrentPosition = " + currentPosition);
        return position;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Blanks the description of each gift whose id matches. Pages show the change only after they
     * are rebuilt.
     */
    public void clearGift(Gift gift) {
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).getGiftId() == gift.getGiftId()) {
                gifts.get(i).setDescription("");
            }
        }
    }

    public interface GiftActionListener {
        void onGiftDelete(Gift gift);
        void onGiftDeleteText(Gift gift);
        void onDismiss();
    }
}
