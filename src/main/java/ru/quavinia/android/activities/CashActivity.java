/*
 * A drawer screen for buying coins. It hosts a BuyCoinsFragment, ties billing setup and disposal
 * to its lifecycle, and forwards purchase results for request code 10001 to that fragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.BuyCoinsFragment;

public class CashActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.buy_coins);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        Log.e("BillingModule", "Start BuyCoins page");
        // Uses replace rather than add, with no savedInstanceState check. A recreated activity
        // therefore swaps in a fresh fragment instead of holding two.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, BuyCoinsFragment.newInstance())
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes the activity explicitly after the default back handling, so the screen closes
        // even when the superclass handled back in another way.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Billing is released before the superclass teardown, so the fragment's view is still
        // attached when the module is disposed.
        BillingModule.getInstance().disposeBilling();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingModule.getInstance().checkSetup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 10001 are forwarded to the fragment in the content
        // container.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
