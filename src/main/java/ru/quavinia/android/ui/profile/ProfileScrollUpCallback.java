/*
 * Keeps the refresh layout from ever treating its child as scrolled by answering the scroll-up
 * check with a constant.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Always reporting that the child cannot scroll up lets the pull-to-refresh gesture start from any
 * scroll position.
 */
class ProfileScrollUpCallback implements SwipeRefreshLayout.OnChildScrollUpCallback {

    ProfileScrollUpCallback(final ProfileFragment fragment) {
        super();
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        // The parent and child arguments, including a null child, never change the answer.
        return false;
    }
}
