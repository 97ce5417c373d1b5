/*
 * Hosts ProfileTypeEditFragment for editing a profile's type. A fragment starts it for result with
 * parcelable Profile and User extras. onCreate looks for a fragment already in the content
 * container and builds one from the extras only if none is there, so recreation keeps the restored
 * fragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.ProfileTypeEditFragment;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.User;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class ProfileTypeEditActivity extends BaseActivity {
    public static void start(Fragment fragment, Profile profile, User user, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ProfileTypeEditActivity.class);
        intent.putExtra("profile", profile);
        intent.putExtra("user", user);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override protected String getTitleText() {
        return getString(R.string.profile_type_edit_title);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The cast assumes any fragment found in R.id.content is a ProfileTypeEditFragment; a
        // different fragment type there would make it throw ClassCastException.
        ProfileTypeEditFragment fragment = (ProfileTypeEditFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = ProfileTypeEditFragment.newInstance(
                    (Profile) intent.getParcelableExtra("profile"),
                    (User) intent.getParcelableExtra("user"));
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
