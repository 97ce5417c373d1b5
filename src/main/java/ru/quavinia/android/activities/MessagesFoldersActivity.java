/*
 * Message folders screen inside the navigation drawer frame: its title and a fixed layout.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

public class MessagesFoldersActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.my_folders);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_folder);
    }
}
