/*
 * A drawer screen that only shows the static blocked-account layout under the "blocked" page
 * title.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

public class BlockedActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_blocked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
    }

}
