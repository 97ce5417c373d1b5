/*
 * Hosts UpPositionFragment inside the navigation drawer shell, using its own layout.
 * BillingModule.checkSetup runs on each resume and disposeBilling runs on destroy. Results with
 * request code 10001 are forwarded to the fragment in the content container.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.UpPositionFragment;

public class UpPositionActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.up_position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 goes to the fragment; other codes stop at the base class.
        if(requestCode == 10001){
            Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_position);
        Log.e("BillingModule", "Start Up page");
        // The fragment takes no arguments. The transaction runs even when state is restored, so a
        // restored fragment is swapped for a fresh one.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, UpPositionFragment.newInstance())
                .commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingModule.getInstance().disposeBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingModule.getInstance().checkSetup();
    }
}
