/*
 * Runs the same flow as UpPositionActivity, but on BaseActivity with the layout that has no drawer
 * menu. It places UpPositionFragment in the content container, checks billing setup on each
 * resume, disposes billing on destroy and forwards request code 10001 results to the fragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.UpPositionFragment;

public class UpPositionActivityWithHistory extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.up_position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are handled only by the base class.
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
        setContentView(R.layout.activity_up_position_without_menu);
        Log.e("BillingModule", "Start Up page");
        // Replaces the content on every onCreate, recreation included, so any restored fragment is
        // replaced.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, UpPositionFragment.newInstance())
                .commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the shared BillingModule billing after the base teardown.
        BillingModule.getInstance().disposeBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingModule.getInstance().checkSetup();
    }

}
