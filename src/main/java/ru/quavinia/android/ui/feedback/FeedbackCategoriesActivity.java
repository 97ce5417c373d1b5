/*
 * Entry point for the signed-in help screen: it opens itself with an explicit intent and shows the
 * feedback group list. The activity only hosts FeedbackGroupsFragment in the content container,
 * and the title comes from the page_help string.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class FeedbackCategoriesActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackCategoriesActivity.class);
        return intent;
    }

    /**
     * Uses the given context to start the activity, so a non-activity context would need its own
     * task flag.
     */
    public static void start(Context context) {
        Intent intent = FeedbackCategoriesActivity.createIntent(context);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content);

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when the container is empty.
        if (fragment == null) {
            fragment = FeedbackGroupsFragment.newInstance();
            ActivityUtils.addFragment(fm, R.id.content, fragment);
        }

    }

}
