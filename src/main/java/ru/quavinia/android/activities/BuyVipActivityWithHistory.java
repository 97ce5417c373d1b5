/*
 * A VIP purchase screen with no drawer that can target the user's own account or another login. It
 * reads the target and guest name from intent extras, picks the title from them, and hosts a
 * GetVIPFragment. Billing setup and disposal follow the activity lifecycle, and results for
 * request code 10001 are forwarded to the fragment.
 */
package ru.quavinia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.GetVIPFragment;
import ru.quavinia.android.utils.ActivityUtils;

public class BuyVipActivityWithHistory extends BaseActivity {

    /**
     * isMe stays false and login stays null when the matching extras are absent. guestName stays
     * empty when its extra is missing.
     */
    private boolean isMe;
    private String login;
    private String guestName = "";

    /**
     * Always marks the purchase as being for the user, so the title becomes "buy VIP" even for a
     * non-null login.
     */
    public static void start(Activity context, String login) {
        Intent intent = new Intent(context, BuyVipActivityWithHistory.class)
                .putExtra("login", login)
                .putExtra("isme", true);
        context.startActivity(intent);
    }

    /**
     * With SINGLE_TOP, a launch while this screen is already on top reuses that instance instead
     * of stacking a new one. This class does not override onNewIntent, so the new extras are not
     * read in that case.
     */
    public static void startForResult(Fragment fragment, String login, boolean isMe, int requestCode) {
        Intent intent = new Intent(fragment.i(), BuyVipActivityWithHistory.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("login", login)
                .putExtra("isme", isMe);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startForResultWithGuest(Fragment fragment, String login, boolean isMe, String guest, int requestCode) {
        Intent intent = new Intent(fragment.i(), BuyVipActivityWithHistory.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("login", login)
                .putExtra("isme", isMe)
                .putExtra("guestName", guest);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        // For example, login "anna" with isMe false gives the donate title. A null login, or isMe
        // true, gives the buy title.
        return login == null || isMe ? getString(R.string.buy_vip): getString(R.string.donate_vip_to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_vip_without_menu);
        Log.e("BillingModule", "Start BuyVip page");
        Intent intent = getIntent();
        if (intent.hasExtra("login")) {
            login = intent.getStringExtra("login");
        }
        // Because hasExtra is checked first, the default of true is never used. An absent extra
        // leaves the field false.
        if (intent.hasExtra("isme")) {
            isMe = intent.getBooleanExtra("isme", true);
        }
        if (intent.hasExtra("guestName")) {
            guestName = intent.getStringExtra("guestName");
        }

        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation.
        if (savedInstanceState == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), ru.quavinia.android.R.id.content, GetVIPFragment.newInstance(login, isMe, guestName));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared BillingModule. onResume re-runs checkSetup each time the screen
        // returns to the foreground.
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
        // container.
        if (requestCode == 10001) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
