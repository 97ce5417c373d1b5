/*
 * Contacts screen for one message folder, without the drawer. The folder comes from the launch
 * intent, either as a folderName string, which is checked first, or as a parcelable Folder. With
 * neither extra, no fragment is added. Results for request code 10001 are passed on to the
 * fragment shown in the content container.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.MessagesContactsFragment;
import ru.quavinia.android.object.Folder;

public class MessagesContactsActivityWithHestory extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10001 is forwarded, and only to the fragment currently in the content
        // container. Other codes get just the default handling.
        if(requestCode == 10001) {
            Fragment photoGalleryFragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (photoGalleryFragment != null) {
                photoGalleryFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dating.mylove.R.layout.activity_messages_contacts_without_menu);
        Intent intent = getIntent();
        if (intent.hasExtra("folderName")) {
            // The fragment is replaced on every creation, including after a restore, so the intent
            // extras always decide which folder is shown.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, MessagesContactsFragment.newInstanceForFolderName(intent.getStringExtra("folderName"))).commit();
        } else if (intent.hasExtra("folder")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, MessagesContactsFragment.newInstanceForFolder((Folder) intent.getParcelableExtra("folder"))).commit();
        }
    }
}
