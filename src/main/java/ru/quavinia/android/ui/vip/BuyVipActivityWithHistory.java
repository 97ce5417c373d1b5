/*
 * Opens the VIP purchase screen either for the user's own account or as a gift to another login.
 * The launch helpers carry login, isme and guestName as intent extras, and onCreate copies them
 * into fields before building the title and the GetVIPFragment. createIntent is shared by both
 * helpers: start always marks the purchase as the user's own, while startForResult lets a fragment
 * choose and also receive the result.
 */
package ru.quavinia.android.ui.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class BuyVipActivityWithHistory extends BillingActivity {
    private String login;
    private boolean isMe;
    private String guestName = "";

    public static Intent createIntent(Context context, String login, boolean isMe) {
        return new Intent(context, BuyVipActivityWithHistory.class).putExtra("login", login).putExtra("isme", isMe);
    }

    public static void start(Activity activity, String login) {
        activity.startActivity(createIntent(activity, login, true));
    }

    public static void startForResult(Fragment fragment, String login, boolean isMe, String guestName, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.getActivity(), login, isMe).addFlags(536870912).putExtra("guestName", guestName), requestCode);
    }

    @Override
    protected String getTitleText() {
        int tittleId;
        // A missing login gives the buy title even when isMe is false; only a present login with
        // isMe false gives the donate title.
        if (this.login == null || this.isMe) {
            tittleId = R.string.buy_vip;
        } else {
            tittleId = R.string.donate_vip_to;
        }
        return getString(tittleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("6 ) BillingModule: Start BuyVip page");
        Intent intent = getIntent();
        if (intent.hasExtra("login")) {
            this.login = intent.getStringExtra("login");
        }
        // Without the isme extra, isMe keeps its field default of false, and the fragment is then
        // built in gift mode.
        if (intent.hasExtra("isme")) {
            this.isMe = intent.getBooleanExtra("isme", true);
        }
        if (intent.hasExtra("guestName")) {
            // guestName stays the empty string when the extra is absent; the fragment shows it as
            // its second title line in gift mode.
            this.guestName = intent.getStringExtra("guestName");
        }
        setTitle(getTitleText());
        // Unlike BuyVipActivity this adds the fragment rather than replacing it, so it is added on
        // the first create only and a configuration change keeps the restored one.
        if (savedInstanceState == null) {
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, GetVIPFragment.newInstance(this.login, this.isMe, this.guestName));
        }
    }
}
