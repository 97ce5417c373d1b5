/*
 * Hosts SendGiftFragment inside the billing activity shell, with choose_a_gift as its title. start
 * and startForResult put three strings under "login", "avatar" and "sex", and onCreate reads the
 * same keys back in that order to build the fragment. startForResult lets the calling fragment
 * receive this activity's result under its request code.
 */
package ru.quavinia.android.ui.gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.quavinia.android.ui.common.BillingActivity;

public class SendGiftActivity extends BillingActivity {
    public static void start(Context context, String avatarUrl, String sendFromUrl, String sendFromGender) {
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task, which
        // receives the intent through onNewIntent. In that case onCreate does not run, and the
        // fragment is not rebuilt with the new extras.
        context.startActivity(new Intent(context, SendGiftActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("login", avatarUrl)
                .putExtra("avatar", sendFromUrl)
                .putExtra("sex", sendFromGender)
        );
    }

    public static void startForResult(Fragment fragment, String avatarUrl, String sendFromUrl, String gender, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), SendGiftActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("login", avatarUrl)
                        .putExtra("avatar", sendFromUrl)
                        .putExtra("sex", gender),
                requestCode
        );
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.choose_a_gift);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("6 ) BillingModule: Start SendGift page");
        Intent intent = getIntent();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An extra that is absent from the intent reaches newInstance as null.
        transaction.replace(R.id.content,
                SendGiftFragment.newInstance(
                        intent.getStringExtra("login"),
                        intent.getStringExtra("avatar"),
                        intent.getStringExtra("sex")
                ));
        transaction.commit();
    }
}
