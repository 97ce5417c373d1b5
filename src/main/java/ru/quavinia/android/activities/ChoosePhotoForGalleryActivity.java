/*
 * A drawer screen that lets the user pick gallery photos from the list passed in the "photos"
 * extra.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.ChoosePhotoForGalleryFragment;

public class ChoosePhotoForGalleryActivity extends NavigationDrawerActivity {
    @Override
    protected String getScreenTitle() {
        // The title is a fixed literal, not a string resource, so it is not localised.
        return "Выберите фото";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_gallery_choose);

        Intent intent = getIntent();
        // A missing "photos" extra reaches the fragment as a null list. Using replace keeps a
        // single fragment after recreation.
        if (intent != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ru.quavinia.android.R.id.content,
                            ChoosePhotoForGalleryFragment.newInstance(intent.getParcelableArrayListExtra("photos")))
                    .commit();
        }
    }
}
