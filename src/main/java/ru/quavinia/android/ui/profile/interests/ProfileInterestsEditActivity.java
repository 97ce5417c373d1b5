/*
 * Hosts UserInterestsEditFragment in the content container, giving it the interests list and login
 * that start() puts into the launching intent. start() launches through the fragment's
 * startActivityForResult, so the result goes back to that fragment with the given request code.
 */
package ru.quavinia.android.ui.profile.interests;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import java.util.ArrayList;

import ru.quavinia.android.model.search.settings.WhitelistedInterest;
import ru.quavinia.android.ui.common.BaseActivity;

public class ProfileInterestsEditActivity extends BaseActivity {

    public static void start(Fragment fragment, ArrayList<WhitelistedInterest> whitelistedInterests, String login, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ProfileInterestsEditActivity.class);
        // These extra keys must match the keys read in onCreate.
        intent.putParcelableArrayListExtra("interests", whitelistedInterests);
        intent.putExtra("login", login);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_interests);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent modifInterests = getIntent();
        ArrayList<WhitelistedInterest> userInterests = modifInterests.getParcelableArrayListExtra("interests");
        FragmentManager fragmentManager = getSupportFragmentManager();

        // we need this to replace fragment in activity
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String login = modifInterests.getStringExtra("login");
        // The fragment is built on every create but only attached on the first one. After
        // recreation, the fragment manager brings back the one already added.
        Fragment interestsEditFragment = UserInterestsEditFragment.newInstance(userInterests, login);
        // This check stops a second copy from replacing the restored fragment after a
        // configuration change.
        if (savedInstanceState == null) {
            fragmentTransaction.replace(R.id.content, interestsEditFragment);
            fragmentTransaction.commit();
        }
    }


}
