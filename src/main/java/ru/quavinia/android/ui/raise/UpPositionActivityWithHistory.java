/*
 * Shows the same raise-position fragment as UpPositionActivity, but it extends BaseActivity and
 * does not write the toolbar title. Activity results with request code 10001 are forwarded to
 * whichever fragment sits in the content container.
 */
package ru.quavinia.android.ui.raise;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class UpPositionActivityWithHistory extends BaseActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.up_position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is passed on; any other result stops at the superclass, and
        // nothing is forwarded when the container is empty.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // Adding only when the container is empty keeps a restored fragment from being duplicated
        // after recreation.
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
