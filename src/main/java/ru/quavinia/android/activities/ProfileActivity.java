/*
 * Shows the signed-in user's own profile inside the navigation drawer screen. The login comes from
 * the stored app preferences, not from the intent.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.ProfileFragment;
import ru.quavinia.android.utils.AppPreferences;

public class ProfileActivity extends NavigationDrawerActivity {
    /**
     * The intent carries no extras, since onCreate reads nothing from it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ProfileFragment profileFragment = (ProfileFragment) f().a(ru.quavinia.android.R.id.content);
        // A fragment already in the container, such as one restored after the activity is
        // recreated, is kept. A new one is built only when the container is empty.
        if (profileFragment == null) {
            String login = AppPreferences.getInstance().getLogin();

            profileFragment = ProfileFragment.newInstanceForLogin(login);

            f().a().b(ru.quavinia.android.R.id.content, profileFragment).a();
        }
    }
}
