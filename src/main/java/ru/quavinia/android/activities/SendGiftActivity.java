/*
 * Hosts SendGiftFragment for one recipient, building it from the launching intent's "login",
 * "avatar" and "sex" extras. Billing follows the activity lifecycle through the BillingModule
 * singleton: checkSetup on each resume and disposeBilling on destroy. Activity results with
 * request code 10001 are passed on to the hosted fragment, so it receives them as well.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.SendGiftFragment;

public class SendGiftActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return  getString(R.string.choose_a_gift);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is relayed; results with any other code reach only the base
        // class handling.
        if(requestCode == 10001){
            // Looks up the fragment that onCreate placed in the content container; if none is
            // attached the result is dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts_without_menu);
        Log.e("BillingModule", "Start SendGift page");
        Intent intent = getIntent();
        // Runs on every creation, including recreation from saved state, so any restored fragment
        // is replaced by a new one built from the intent. An absent extra reaches the fragment as
        // null.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, SendGiftFragment.newInstance(intent.getStringExtra("login"), intent.getStringExtra("avatar"), intent.getStringExtra("sex")))
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, through the same singleton that the up-position screens
        // also dispose of.
        BillingModule.getInstance().disposeBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, so setup is checked again each time the
        // screen returns.
        BillingModule.getInstance().checkSetup();
    }
}
