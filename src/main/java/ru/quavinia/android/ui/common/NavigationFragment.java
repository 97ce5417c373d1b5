/*
 * Fragment that forwards navigation requests and resume notices to its activity when that activity
 * implements NavigationListener. It also turns on the options menu for every subclass.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.os.Bundle;

public abstract class NavigationFragment extends ProgressFragment {

    private NavigationListener navigationListener;

    @Override
    public void onResume() {
        super.onResume();
        if (navigationListener != null) {
            navigationListener.onFragmentStart(this);
        }
    }

    public void navigateTo(int actionId) {
        if (navigationListener != null) {
            navigationListener.onNavigate(actionId);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the listener leaves the field null, and navigateTo
        // and the resume notice then do nothing.
        try {
            navigationListener = (NavigationListener) getActivity();
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationListener = null;
    }
}
