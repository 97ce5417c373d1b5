/*
 * Hosts the feedback form for a single category. It takes the category either as a category_id
 * string extra or as a parcelable FeedbackCategory under "category", and checks category_id first.
 * With neither extra the activity stays empty. The form fragment is created only on the first
 * onCreate; after a recreation the fragment manager brings back the existing one.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseActivity;

public class FeedbackSendActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackSendActivity.class);

        return intent;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // A restored instance skips the whole block, so the extras are read only once.
        if (intent != null && savedInstanceState == null) {
            FragmentTransaction ft;
            SendFeedbackFragment fragment;
            if (intent.hasExtra("category_id")) {
                ft = getSupportFragmentManager().beginTransaction();
                fragment = SendFeedbackFragment.newInstanceByCategoryId(intent.getStringExtra("category_id"));
            } else if (intent.hasExtra("category")) {
                ft = getSupportFragmentManager().beginTransaction();
                FeedbackCategory category = intent.getParcelableExtra("category");
                fragment = SendFeedbackFragment.newInstanceByCategory(category);
            } else {
                // Returning here leaves the content container empty, with the activity still open
                // and showing only its title.
                return;
            }
            // Replace rather than add; this runs only on the first onCreate, and on recreation
            // the fragment manager restores the existing form fragment.
            ft.replace(R.id.content, fragment);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes after the default back handling, so the activity closes even when super only
        // popped a back-stack entry.
        finish();
    }
}
