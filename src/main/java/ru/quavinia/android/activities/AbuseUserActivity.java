/*
 * Hosts the complaint screen: a blank layout whose content container gets one AbuseUserFragment,
 * built from the intent's login extra, under the complaint title.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.AbuseUserFragment;

/**
 * A report about the user whose login the intent carries ("login"), written in AbuseUserFragment.
 */
public class AbuseUserActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.complain_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // itself, and replacing it again would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content,
                            AbuseUserFragment.newInstance(getIntent().getStringExtra("login")))
                    .commit();
        }
    }
}
