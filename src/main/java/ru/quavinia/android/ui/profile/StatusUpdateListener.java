/*
 * Handles the finish of the request that changes the status login, updating both the visible
 * status section and the stored profile.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;

/**
 * Listener that shows the new login in the status section and stores both login and the returned
 * user id on the profile.
 */
class StatusUpdateListener extends DefaultRequestListener {
    final ProfileFragment fragment;
    final String login;

    StatusUpdateListener(final ProfileFragment fragment, final Context context, final String login) {
        super(context);
        this.fragment = fragment;
        this.login = login;
    }

    @Override
    public void onRequestFinished(final Request request, final Bundle bundle) {
        // The default handling runs first, before the fragment is touched.
        super.onRequestFinished(request, bundle);
        // The status section and list are refreshed only while the fragment's view is ready, but
        // the profile below is written either way, so the new values are kept even when no view is
        // shown.
        if (fragment.isViewReady()) {
            fragment.statusSection.setStatus(login);
            fragment.sectionAdapter.notifyDataSetChanged();
        }

        // The id comes from the result bundle, so bundle must be non-null here. The status text
        // and its id are the profile's mood and diary id.
        String userId = bundle.getString("id");
        fragment.profile.setFirstName(login);
        fragment.profile.setLastName(userId);
    }
}
