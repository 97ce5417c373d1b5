/*
 * Hosts PaySympathyFragment, which pays for a super sympathy toward one user whose login and name
 * travel as intent extras. All three static helpers build the same intent, and startForResult
 * launches it from a fragment so the result returns to that fragment. On first creation, onCreate
 * passes the extras into a new fragment in R.id.content. After recreation the fragment manager has
 * already restored that fragment, and the extras are not read again.
 */
package ru.quavinia.android.ui.sympathy.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BillingActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class PaySympathyActivity extends BillingActivity {


    /**
     * Either extra may be null, and the fragment receives them unchanged.
     */
    public static Intent createIntent(Context context, String login, String name) {
        Intent intent = new Intent(context, PaySympathyActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        return intent;
    }

    public static void start(Context context, String login, String name) {
        context.startActivity(createIntent(context, login, name));
    }

    /**
     * The caller must be attached, because its getContext() supplies the intent's context.
     */
    public static void startForResult(Fragment caller, String login, String name, int reqCode) {
        caller.startActivityForResult(createIntent(caller.getContext(), login, name), reqCode);
    }

    /**
     * Overrides the BillingActivity hook with the super-sympathy title string.
     */
    @Override
    protected String getTitleText() {
        return getString(R.string.title_super_sympathy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup comes before creation so a fragment restored after a configuration change is
        // not added a second time.
        PaySympathyFragment fragment = (PaySympathyFragment) getSupportFragmentManager().findFragmentById(R.id.content);

        if (fragment == null) {
            Intent data = getIntent();
            fragment = PaySympathyFragment.newInstance(
                    data.getStringExtra("login"),
                    data.getStringExtra("name")
            );
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }

}
