/*
 * Shows another user's profile inside the navigation drawer screen, with an empty title. The user
 * is named by the "login" extra, and an optional "source" extra is passed on to the fragment as
 * well. A back press runs the default handling and then also finishes the activity.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.ProfileFragment;

public class ProfileAlienActivity extends NavigationDrawerActivity {

    /**
     * Returns a bare intent; the caller has to add the "login" extra itself, because without it
     * onCreate adds no fragment and the content stays empty.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileAlienActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_alien);

        ProfileFragment profileFragment = (ProfileFragment) f().a(ru.quavinia.android.R.id.content);
        // Only an empty container gets a new fragment, so a restored profile fragment is reused as
        // it is.
        if (profileFragment == null) {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra("login")) {

                    String login = intent.getStringExtra("login");


                    ProfileFragment fragment;
                    // When the intent has a "source" extra, that string goes to the two-argument
                    // factory together with the login. Otherwise only the login is passed.
                    if (intent.hasExtra("source")) {
                        fragment = ProfileFragment.newInstance(login, intent.getStringExtra("source"));
                    } else {
                        fragment = ProfileFragment.newInstanceForLogin(login);
                    }

                    f().a().b(ru.quavinia.android.R.id.content, fragment).a();

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling as well, so the activity is closed either way.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
