/*
 * Hosts ProfileInfoEditFragment for editing a profile's dating information. A ProfileFragment
 * starts it for result with parcelable Profile and User extras. The fragment is built from those
 * extras only on first creation. One request code's results, arriving at the activity, are
 * forwarded to the hosted fragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.ProfileInfoEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.ui.profile.ProfileFragment;

public class ProfileInfoEditActivity extends BaseActivity {

    /**
     * Takes a ProfileFragment specifically, so only that screen can launch this editor; its
     * onActivityResult receives requestCode.
     */
    public static void start(ProfileFragment fragment, Profile profile, User user, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ProfileInfoEditActivity.class);
        intent.putExtra("profile", profile);
        intent.putExtra("user", user);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override protected String getTitleText() {
        return getString(R.string.edit_info_dating);
    }

    /**
     * Only requestCode 10001 is forwarded, with the same arguments, to whatever fragment sits in
     * R.id.content. Other codes stop at the base class. When no fragment is attached yet, the
     * result is dropped.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        Profile profile = intent.getParcelableExtra("profile");
        User user = intent.getParcelableExtra("user");
        // The fragment is added only on first creation; after recreation the restored fragment
        // keeps its edits.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ProfileInfoEditFragment fragment = ProfileInfoEditFragment.newInstance(profile, user);
            ft.replace(R.id.content, fragment);
            ft.commit();
        }
    }
}
