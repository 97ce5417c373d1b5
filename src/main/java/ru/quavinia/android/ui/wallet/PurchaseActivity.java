/*
 * Hosts a PurchaseFragment opened on the path passed to start, and sends the back button to that
 * fragment first, closing only when the fragment cannot go back itself.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class PurchaseActivity extends BasicActivity implements PurchaseFragment.OnBackPressedListener {

    public static void start(Context context, String url) {
        final Intent starter = new Intent(context, PurchaseActivity.class)
                .putExtra("arg_path", url);
        context.startActivity(starter);
    }

    private PurchaseFragment purchaseFragment;

    @Override
    public void onBackPressed() {
        // A true result means the fragment handled back, so the activity stays open.
        if (purchaseFragment.goBackIfPossible()) return;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // A restored fragment is reused; the field is set on every creation because onBackPressed
        // calls it without a null check.
        purchaseFragment = (PurchaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (purchaseFragment == null) {
            purchaseFragment = PurchaseFragment.newInstance(getIntent().getStringExtra("arg_path"));
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, purchaseFragment);
        }
    }
}
