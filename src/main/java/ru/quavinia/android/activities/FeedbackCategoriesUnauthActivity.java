/*
 * Help categories screen without the navigation drawer. It shows a fixed layout under a custom
 * action bar view whose title text comes from getScreenTitle. createIntent builds the plain launch
 * intent.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;

public class FeedbackCategoriesUnauthActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_help);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling, so a back press always ends this screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_unauth_groups);
        registerNetworkReceiver();
    }

    /**
     * Despite its name, this method only sets up the action bar. It inflates the simple bar
     * layout, writes the screen title into it and installs it as the custom view. It runs after
     * setContentView, and getSupportActionBar must not return null here.
     */
    private void registerNetworkReceiver() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.b(true);
        actionBar.c(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.action_bar_simple, null);
        ButterKnife.<TextView>findById(contentView, ru.quavinia.android.R.id.action_bar_title).setText(getScreenTitle());
        actionBar.setCustomView(contentView);
        actionBar.d(true);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackCategoriesUnauthActivity.class);
        return intent;
    }
}
