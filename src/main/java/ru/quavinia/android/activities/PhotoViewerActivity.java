/*
 * Hosts a photo viewer fragment for one user and lets that fragment decide what a back press does.
 * The two static launchers pack the user's details into intent extras and start the activity for a
 * result from a calling fragment. One launcher passes a user id, and the fragment then gets only
 * the id and login. The other passes a ready Photo array together with the position and the
 * display details. onCreate tells the two apart by whether the "id" extra exists, builds the
 * matching fragment, keeps it as the back-press listener and puts it in the content container.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.BackPressedListener;
import ru.quavinia.android.fragments.ProfilePhotoViewerFragment;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.utils.ActivityUtils;

public class PhotoViewerActivity extends FragmentActivity {

    /**
     * Set in onCreate to the fragment just created, so that onBackPressed asks that fragment
     * before any default handling.
     */
    private BackPressedListener backPressedListener;

    /**
     * Adding the "id" extra is what sends onCreate into the user-id branch. That branch reads back
     * only the id and login, so position, isMe, name and age travel in the intent without being
     * used there.
     */
    public static void startForProfile(Fragment fragment, int position, boolean isMe, String login, String name, int age,
                                       int userId, int requestCode) {
        Intent intent = new Intent(fragment.i(), PhotoViewerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("isme", isMe);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        intent.putExtra("age", age);
        intent.putExtra("id", userId);
        fragment.a(intent, requestCode);
    }

    /**
     * Adds no "id" extra, so onCreate takes the photos branch and reads every other extra back,
     * with 0 or false as defaults. The photos travel as a parcelable array.
     */
    public static void startWithPhotos(Fragment fragment, int position, boolean isMe, String login, String name, int age,
                                       Photo[] photos, int requestCode) {
        Intent intent = new Intent(fragment.i(), PhotoViewerActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("isme", isMe);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        intent.putExtra("age", age);
        intent.putExtra("photos", photos);
        fragment.a(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        Intent extras = getIntent();
        if (extras != null) {
            // The branch depends on whether the extra exists, not on its value, so a launch that
            // stores user id 0 still takes this path.
            if (extras.hasExtra("id")) {
                int userId = extras.getIntExtra("id", 0);
                String login = extras.getStringExtra("login");

                ProfilePhotoViewerFragment fragment = ProfilePhotoViewerFragment.newInstance(userId, login);

                backPressedListener = fragment;

                ActivityUtils.replaceFragment(f(), ru.quavinia.android.R.id.content, fragment);
            } else {
                // This branch needs the "photos" extra. The intent gives back a plain
                // Parcelable[], so each element is cast into a typed Photo array of the same
                // length before the fragment gets it.
                Parcelable[] photoParcels = extras.getParcelableArrayExtra("photos");

                Photo[] photos = new Photo[photoParcels.length];
                for (int i = 0; i < photoParcels.length; i++) {
                    photos[i] = (Photo) photoParcels[i];
                }

                ProfilePhotoViewerFragment fragment = ProfilePhotoViewerFragment.newInstanceWithPhotos(
                        extras.getIntExtra("position", 0),
                        extras.getBooleanExtra("isme", false),
                        extras.getStringExtra("login"),
                        extras.getStringExtra("name"),
                        extras.getIntExtra("age", 0),
                        photos
                );

                backPressedListener = fragment;

                ActivityUtils.replaceFragment(f(), ru.quavinia.android.R.id.content, fragment);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedListener != null) {
            // A true answer from the fragment lets the default back handling close the activity. A
            // false answer keeps the activity open and leaves the press to the fragment.
            if (backPressedListener.onBackPressed()) {
                super.onBackPressed();
            } else {
                return;
            }
        }
    }

}
