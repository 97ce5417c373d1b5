/*
 * Hosts ProfileAboutSexEditFragment in a blank layout under the sexual-preferences title, passing
 * the intent's seven extras through as the fragment's arguments.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.ProfileAboutSexEditFragment;

/**
 * The own profile's sexual preferences, edited in ProfileAboutSexEditFragment from the values the
 * profile puts in the intent (login, orientation, sex_frequently, hiv, excite, excite_edit, sex).
 */
public class SexSettingsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.sexual_preferences);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // The fragment is built only on first creation; on recreation the fragment manager
        // restores the existing one. Missing string extras arrive as null, a missing excite list
        // as null and a missing hiv as false.
        if (savedInstanceState == null) {
            Intent i = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content, ProfileAboutSexEditFragment.newInstance(
                            i.getStringExtra("login"), i.getStringExtra("orientation"),
                            i.getStringExtra("sex_frequently"), i.getBooleanExtra("hiv", false),
                            i.getStringArrayListExtra("excite"), i.getStringExtra("excite_edit"),
                            i.getStringExtra("sex")))
                    .commit();
        }
    }
}
