/*
 * Shows the user's photos under the "my photos" title. It passes login, name and age from the
 * launching intent into a photos fragment, which it places in the content container.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.ProfilePhotosFragment;

public class PhotosActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.my_photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        Intent intent = getIntent();
        String login = intent.getStringExtra("login");
        String name = intent.getStringExtra("name");
        // A missing age extra becomes 0, and missing login or name extras reach the fragment as
        // null.
        int age = intent.getIntExtra("age", 0);

        getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, ProfilePhotosFragment.newInstance(login, name, age)).commit();
    }

}
