/*
 * Photo editing screen. It passes the Photo parcelable and login from the launch intent to an edit
 * fragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.PhotoEditFragment;
import ru.quavinia.android.object.Photo;

public class PhotoEditActivity extends BaseActivity
{
    @Override
    protected String getScreenTitle() {
        return getResources().getString(R.string.photo_edit_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_edit);
        Intent intent = getIntent();
        if(intent != null) {
            // A missing photo or login extra reaches the fragment as null, and the fragment
            // replaces the container's content on every creation.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ru.quavinia.android.R.id.content,
                            PhotoEditFragment.newInstance(intent.<Photo>getParcelableExtra("photo"),
                                    intent.getStringExtra("login"))).commit();
        }
    }
}
