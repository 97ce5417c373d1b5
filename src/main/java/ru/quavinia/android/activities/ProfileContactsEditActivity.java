/*
 * Hosts ProfileContactsEditFragment so a user's contacts can be edited. A fragment starts it for
 * result with a login and a parcelable ProfileContacts. The extras are read on every onCreate, but
 * they are used to build the fragment only on first creation.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.ProfileContactsEditFragment;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.ui.common.BaseActivity;

public class ProfileContactsEditActivity extends BaseActivity {
    /**
     * Launching for result routes the outcome to the calling fragment's onActivityResult under
     * requestCode; contacts must be Parcelable to travel as an extra.
     */
    public static void start(Fragment fragment, String login, ProfileContacts contacts, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ProfileContactsEditActivity.class);

        intent.putExtra("login", login);
        intent.putExtra("contacts", contacts);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override protected String getTitleText() {
        return getString(R.string.profile_contacts_edit_title);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        String login = intent.getStringExtra("login");
        ProfileContacts contacts = intent.getParcelableExtra("contacts");
        // The fragment is only added on first creation; on recreation the restored fragment
        // keeps its state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ProfileContactsEditFragment fragment = ProfileContactsEditFragment.newInstance(login, contacts);
            // Uses replace rather than add, so anything already in R.id.content is removed before
            // the new fragment is placed.
            ft.replace(R.id.content, fragment);
            ft.commit();
        }
    }
}
