/*
 * Feedback form screen without the drawer. It builds its fragment only from a parcelable category
 * extra and ignores category_id. Without that extra the content area stays empty.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.SendFeedbackFragment;
import ru.quavinia.android.object.FeedbackCategory;

public class FeedbackSendUnauthActivity extends BaseActivity {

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
        if (intent != null) {
            if (intent.hasExtra("category")) {
                // A new fragment replaces whatever is in the content container on each creation,
                // even after a state restore.
                getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, SendFeedbackFragment.newInstance((FeedbackCategory) intent.getParcelableExtra("category"))).commit();
            }
        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackSendUnauthActivity.class);
        return intent;
    }
}
