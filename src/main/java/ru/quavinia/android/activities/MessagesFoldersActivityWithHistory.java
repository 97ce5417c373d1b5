/*
 * Message folders screen without the drawer. On every creation it puts a new folders fragment into
 * the content container. Results for request code 10001 are passed on to that fragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.MessagesFoldersFragment;

public class MessagesFoldersActivityWithHistory extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.my_folders);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is looked up by container rather than kept in a field, so the one that is
        // attached right now receives the result.
        if(requestCode == 10001) {
            Fragment photoGalleryFragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (photoGalleryFragment != null) {
                photoGalleryFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_folder_without_menu);

        getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, MessagesFoldersFragment.newInstance()).commit();
    }
}
