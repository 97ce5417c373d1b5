/*
 * Shows who liked a photo under a fixed title. It fills the content container with a fragment
 * built from the long "id" extra, which defaults to 0 when absent.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.PhotoWhoLikedFragment;

public class PhotoWhoLikedActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getResources().getString(R.string.photo_likes_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_who_liked);
        Intent intent = getIntent();
        if (intent != null) {
            // Replacing, rather than adding, means whatever the container holds is swapped for a
            // fresh fragment each time onCreate runs with an intent.
            getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, PhotoWhoLikedFragment.newInstance(intent.getLongExtra("id", 0L))).commit();
        }
    }

}
