/*
 * Hosts the user's own profile: it adds a ProfileFragment for the stored login and passes along
 * any deep-link data from the launching intent.
 */
package ru.quavinia.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.AppPreferences;

public class ProfileActivity extends BasicActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    public static void startWithData(Context context, Uri data) {
        Intent intent = createIntent(context);
        // The Uri becomes the intent data that onCreate forwards to the fragment.
        intent.setData(data);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (profileFragment == null) {
            // The login comes from app preferences, so this screen shows the current user's own
            // profile.
            String login = AppPreferences.getInstance().getLogin();
            profileFragment = ProfileFragment.newInstanceWithDeeplink(login, getIntent().getData());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content, profileFragment);
            ft.commit();
        }
    }
}
