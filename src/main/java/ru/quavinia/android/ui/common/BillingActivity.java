/*
 * Activity base that hands billing results on to the fragment shown in R.id.content.
 */
package ru.quavinia.android.ui.common;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

public abstract class BillingActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on to the hosted fragment to handle
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is forwarded. If no fragment is present, the result goes no
        // further than super.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
