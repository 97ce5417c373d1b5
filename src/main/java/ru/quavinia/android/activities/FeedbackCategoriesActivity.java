/*
 * Help categories screen for the drawer frame: it sets the help title and a fixed layout.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

public class FeedbackCategoriesActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_groups);
    }
}
