/*
 * The coin purchase screen without the drawer. Like the drawer version, it hosts a
 * BuyCoinsFragment, ties billing to its lifecycle and forwards results for request code 10001.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.BuyCoinsFragment;

public class CashActivityWithHistory extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.buy_coins);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_without_menu);
        Log.e(getClass().getSimpleName(), "Start buy coins page");
        // Uses replace with no savedInstanceState check, so each creation installs a fresh
        // fragment rather than a second copy.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, BuyCoinsFragment.newInstance())
                .commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Billing is released before the superclass teardown. onResume calls checkSetup again
        // whenever the screen returns.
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
