/*
 * ProfileFragment.editAbout creates one of these for each save, passing whether the typed text is
 * empty and the text itself. When the request finishes, an empty text shows the filling block and
 * hides the note, and a non-empty one does the reverse. The text is then stored in the fragment's
 * profile.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;

/**
 * Listener for a request whose result toggles the filling block against the note section and
 * records the new value as the profile login.
 */
class AboutSaveListener extends DefaultRequestListener {
    final ProfileFragment fragment;
    /**
     * True when the saved text was empty. It chooses which of the filling block and the note is
     * shown.
     */
    final boolean flag;
    final String value;
    
    AboutSaveListener(final ProfileFragment fragment, final Context context, final boolean flag, final String value) {
        super(context);
        this.fragment = fragment;
        this.flag = flag;
        this.value = value;
    }
    
    @Override
    public void onRequestFinished(final Request request, final Bundle bundle) {
        super.onRequestFinished(request, bundle);

        // The profile is updated even when the view is gone, so the model stays current after the
        // fragment's view is destroyed.
        if (fragment.isViewReady()) {
            fragment.fillingBlockSection.setVisible(flag);
            fragment.noteSection.setVisible(!flag);
            fragment.noteSection.setNote(value);
            fragment.sectionAdapter.notifyDataSetChanged();
        }

        // The about text is the profile's userId field (UserProfileOperation's order).
        fragment.profile.setUserId(value);
    }
}
