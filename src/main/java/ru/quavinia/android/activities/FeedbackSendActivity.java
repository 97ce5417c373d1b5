/*
 * Feedback form screen. It picks the form fragment from the launch intent: a category_id string is
 * used first, and a parcelable category is used otherwise. With neither extra, no fragment is
 * added and the content area stays empty. Back presses finish the screen after the default
 * handling.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.SendFeedbackFragment;
import ru.quavinia.android.object.FeedbackCategory;

public class FeedbackSendActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.page_help);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_send);
        Intent intent = getIntent();
        if(intent != null) {
            if(intent.hasExtra("category_id")) {
                // The replace runs on every creation, including after a restore, so a form
                // restored by the system is swapped for a fresh one built from the intent.
                getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, SendFeedbackFragment.newInstanceById(intent.getStringExtra("category_id"))).commit();
            }else if(intent.hasExtra("category")) {
                getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, SendFeedbackFragment.newInstance((FeedbackCategory) intent.getParcelableExtra("category"))).commit();
            }
        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackSendActivity.class);
        return intent;
    }
}
