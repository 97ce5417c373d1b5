/*
 * Search screen inside the navigation drawer activity. It sets only its title and layout, so all
 * search content comes from that layout.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

public class SearchActivity extends NavigationDrawerActivity {
    /**
     * Builds an intent with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.search_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }
}
