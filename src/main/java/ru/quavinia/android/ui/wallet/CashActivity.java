/*
 * Hosts the coin purchase screen by putting a BuyCoinsFragment into its content container, and can
 * be opened from any context or from a fragment.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.CometActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class CashActivity extends CometActivity {

    public static Intent newIntent(Context context) {
        // REORDER_TO_FRONT brings a running instance forward instead of stacking a new one.
        return new Intent(context, CashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @SuppressWarnings("unused")
    public static void start(Context context) {
        context.startActivity(newIntent(context));
    }

    public static void start(Fragment fragment) {
        // The fragment must be attached, because its context is used to build the intent.
        fragment.startActivity(newIntent(fragment.getContext()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.content);

        // After recreation the restored fragment is reused, so no second copy is added.
        if (fragment == null) {
            fragment = BuyCoinsFragment.newInstance();
            ActivityUtils.addFragment(
                    getSupportFragmentManager(),
                    R.id.content,
                    fragment
            );
        }
    }
}
