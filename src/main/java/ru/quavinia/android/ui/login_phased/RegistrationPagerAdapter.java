/*
 * Supplies the six registration steps to the pager, builds each page's fragment on demand in
 * getItem and remembers which page is primary. setPrimaryItem records the current fragment and
 * position and gives that page's view to the pager as its header view. MainRegistrationFragment
 * reads these for back navigation, phase jumps and result forwarding. OAuth values passed to
 * setOauthArguments reach only the first page, and only when that page is built after the call.
 */
package ru.quavinia.android.ui.login_phased;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ru.quavinia.android.ui.login.ConfirmationFormFragment;
import ru.quavinia.android.widget.CustomViewPager;

public class RegistrationPagerAdapter extends FragmentStatePagerAdapter {

    private final static String logTag = RegistrationPagerAdapter.class.toString();

    /**
     * Stays -1 until a primary page whose view has been created is seen.
     */
    private int currentPosition = -1;
    Fragment currentFragment = null;

    String authCode;
    String authState;
    String authService;

    public RegistrationPagerAdapter(FragmentManager fm) {
        // Only the current page's fragment is resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The position is recorded only once the page's view exists, so a call made before the
        // view is created leaves it unchanged and a later call records it; currentFragment is
        // updated either way.
        if (position != currentPosition) {
            currentFragment = (Fragment) object;
            CustomViewPager pager = (CustomViewPager) container;
            if (currentFragment != null && currentFragment.getView() != null) {
                currentPosition = position;
                pager.setHeaderView(currentFragment.getView());
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(logTag, "---------------------> getItem( " + position + " )");

        switch (position) {
            case 0: {
                RegistrationSocialFragment tab1 =
                        RegistrationSocialFragment.newInstance(authCode, authState, authService);
                return tab1;
            }

            case 1: {
                ActivationMethodFragment tab2 = new ActivationMethodFragment();
                return tab2;
            }

            case 2: {
                ActivateTelegramFragment tab4 = new ActivateTelegramFragment();

                return tab4;
            }

            case 3: {
                ActivatePhoneFragment tab4 = new ActivatePhoneFragment();

                return tab4;
            }

            case 4: {
                ConfirmationFormFragment tab2 = ConfirmationFormFragment.newInstance(null);

                return tab2;
            }

            case 5: {
                EmailFragment tab2 = new EmailFragment();

                return tab2;
            }
        }

        // Positions outside 0 to 5 return null; getCount keeps the pager within that range.
        return null;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOauthArguments(String authCode, String authState, String authService) {
        this.authCode = authCode;
        this.authState = authState;
        this.authService = authService;
    }
}
