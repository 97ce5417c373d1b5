/*
 * Pages through the four photo-rule fragments and tells the pager which page's view to use as its
 * header. currentPosition changes only in setPrimaryItem and drives the wrap-around helpers
 * nextPosition and previousPosition.
 */
package ru.quavinia.android.ui.login_phased.photo_rules;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.quavinia.android.ui.login_phased.RegistrationPagerAdapter;
import ru.quavinia.android.widget.CustomViewPager;

public class PhotoRulesAdapter extends FragmentStatePagerAdapter {

    private int currentPosition = -1;

    private static final String logTag = RegistrationPagerAdapter.class.toString();

    int imageHeight = 0;

    String gender;

    public PhotoRulesAdapter(FragmentManager fm, int imageHeight, String gender) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.imageHeight = imageHeight;
        this.gender = gender;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != currentPosition) {
            Fragment fragment = (Fragment) object;
            // The adapter must be attached to a CustomViewPager. currentPosition is updated only
            // once the fragment has a view, so a call made before that is repeated on the next
            // setPrimaryItem.
            CustomViewPager pager = (CustomViewPager) container;
            if (fragment != null && fragment.getView() != null) {
                currentPosition = position;
                pager.setHeaderView(fragment.getView());
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoRuleFragment.newInstance(position, imageHeight, gender);
    }

    /**
     * Wraps forward: 2 gives 3 and 3 gives 0; before any page is set (-1) it gives 0.
     */
    public int nextPosition() {
        if (currentPosition <= 2) {
            return currentPosition + 1;
        } else {
            return 0;
        }
    }

    public int previousPosition() {
        if (currentPosition == 0) {
            return 3;
        } else {
            return currentPosition - 1;
        }
    }
}
