/*
 * Help screen for users who are not signed in. It hosts the same FeedbackGroupsFragment as the
 * signed-in variant but builds its own custom action bar. The bar shows an up arrow, hides the
 * default title and inflates action_bar_simple with the page_help title. onCreate adds the
 * fragment before it configures the bar.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class FeedbackCategoriesUnauthActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackCategoriesUnauthActivity.class);

        return intent;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_help);
    }

    /**
     * Assumes the theme supplies a support action bar, since getSupportActionBar is used without a
     * null check.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // the bar takes the view.
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_simple, null);

        TextView title = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        title.setText(getTitleText());

        actionBar.setCustomView(actionBarView);

        // Custom display must be switched on, or setCustomView alone leaves the inflated title
        // hidden.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the default back handling, so this activity is closed even when super
        // only popped a fragment.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // A fresh fragment is added only when none has been restored into the container.
        if (fm.findFragmentById(R.id.content) == null) {
            FeedbackGroupsFragment fragment = new FeedbackGroupsFragment();

            ActivityUtils.addFragment(fm, R.id.content, fragment);
        }

        setupActionBar();
    }
}
