/*
 * Hosts the profile settings fragment under a fixed title. Activity results for request code 10001
 * are passed on to the fragment currently in the content container. The first fragment that
 * implements the nested back-press interface takes over back handling completely.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.settings.profile.ProfileSettingsFragment;
import ru.quavinia.android.utils.ActivityUtils;

public class ProfileSettingsActivity extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_profile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is forwarded; every other result stops here after the default
        // handling. The fragment is looked up when the result arrives, so it gets whichever
        // fragment is in the container at that moment.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        OnBackPressedListener listener = null;
        // The first fragment in the manager's list that implements the interface wins, and the
        // search stops there.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnBackPressedListener) {
                listener = (OnBackPressedListener) fragment;
                break;
            }
        }
        // When such a fragment exists, the default back handling never runs, so that fragment has
        // to close or navigate on its own.
        if (listener != null) {
            listener.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile settings form goes into the base layout's content frame.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            // The empty-frame check above keeps a restored fragment from getting a second copy of
            // the form next to it after recreation.
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), R.id.content, new ProfileSettingsFragment());
        }
    }

    /**
     * Implemented by fragments that want the whole back press; onBackPressed calls it in place of
     * the default handling.
     */
    public interface OnBackPressedListener {
        public void handleBackPressed();
    }

}
