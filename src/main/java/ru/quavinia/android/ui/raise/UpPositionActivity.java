/*
 * Hosts the raise-position screen: start() launches it from any Context, onCreate writes the title
 * into the toolbar view and attaches a UpPositionFragment to the content container, and onStart
 * adds a breadcrumb to the Crashlytics log. BillingActivity supplies the rest of the setup.
 */
package ru.quavinia.android.ui.raise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class UpPositionActivity extends BillingActivity {

    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, UpPositionActivity.class));
    }

    /**
     * The toolbar title; onCreate also writes it into the toolbar's title view.
     */
    @Override
    protected String getTitleText() {
        return getString(R.string.up_position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String toolbarTitle = getTitleText();
        TextView toolbarTitleView = findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(toolbarTitle);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation; otherwise two fragments would stack in the container.
        if (fm.findFragmentById(R.id.content) == null) {
            UpPositionFragment fragment = UpPositionFragment.newInstance();
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseCrashlytics.getInstance().log("6 ) BillingModule: Start Up page");
    }

}
