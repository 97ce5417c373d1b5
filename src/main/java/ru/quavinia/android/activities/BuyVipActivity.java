/*
 * A drawer screen for buying VIP for the logged-in user. It hosts a GetVIPFragment and ties the
 * billing module's setup and disposal to its own lifecycle. It also passes purchase results for
 * request code 10001 back to that fragment.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.GetVIPFragment;
import ru.quavinia.android.utils.ActivityUtils;
import ru.quavinia.android.utils.AppPreferences;

public class BuyVipActivity extends NavigationDrawerActivity {

    public static void start(Activity context) {
        Intent intent = new Intent(context, BuyVipActivity.class);
        context.startActivity(intent);
    }

    /**
     * The intent carries no extras, so the screen always targets the stored login.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.i(), BuyVipActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.buy_vip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip);
        Log.e("BillingModule", "Start BuyVip page");
        String selfAccount = AppPreferences.getInstance().getLogin();
        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing fragment, and adding again would stack a duplicate. The
        // arguments mean the user's own login, isMe true, and an empty guest name.
        if (savedInstanceState == null) ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), ru.quavinia.android.R.id.content, GetVIPFragment.newInstance(selfAccount, true, ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Billing is released when the screen is destroyed, and onResume checks the setup again.
        // Both screens share the BillingModule singleton, so this ordering matters when one screen
        // replaces another.
        BillingModule.getInstance().disposeBilling();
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
        // container. Other codes stop at the superclass.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
