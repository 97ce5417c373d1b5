/*
 * Contacts list screen inside the drawer frame, with an empty title string and a fixed layout.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

public class MessagesContactsActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_contacts);
    }
}
