package ru.quavinia.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.SettingsFragment;
import ru.quavinia.android.ui.common.BaseActivity;

/**
 * Settings screen: the list of the settings screens (fragments.SettingsFragment); a row opens its
 * screen.
 */
public class SettingsActivity extends BaseActivity {

    public static void start(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.requireContext(), SettingsActivity.class));
    }

    /** None here: the hosted list writes the title into its own action bar view (SettingsFragment.setupActionBar). */
    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the base class (toolbar and content frame) is initialised first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
