/*
 * Comments screen for one photo. It builds its fragment from the photo id and owner login in the
 * launch intent.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.PhotosCommentsFragment;

public class PhotoCommentsActivity extends BaseActivity{

    @Override
    protected String getScreenTitle() {
        return getResources().getString(R.string.photo_comments_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_comments);
        Intent intent = getIntent();
        if(intent != null) {
            // A missing id reads as 0 and a missing login as null; either value goes to the
            // fragment as it is.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ru.quavinia.android.R.id.content,
                            PhotosCommentsFragment.newInstance(
                                    intent.getLongExtra("id", 0L),intent.getStringExtra("login"))).commit();
        }
    }
}
