/*
 * Screen for editing a user's interests. It reads an interests array and a login from the intent
 * and hands both to an edit fragment placed in the content container.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.UserInterestsEditFragment;
import ru.quavinia.android.object.ProfileInterest;

public class ProfileInterestsEditActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.edit_interests);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_interests_edit);

        Intent intent = getIntent();

        // The "interests" extra must be present. The intent gives back a Parcelable[], which is
        // copied element by element into a typed ProfileInterest array of the same length.
        Parcelable[] tmp = intent.getParcelableArrayExtra("interests");
        ProfileInterest[] interests = new ProfileInterest[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            interests[i] = (ProfileInterest) tmp[i];
        }

        f().a().b(ru.quavinia.android.R.id.content, UserInterestsEditFragment.newInstance(interests, intent.getStringExtra("login"))).a();
    }

}
