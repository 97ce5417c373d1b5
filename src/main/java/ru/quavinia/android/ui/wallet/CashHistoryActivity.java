/*
 * Hosts the coin history list by adding a CoinsHistoryFragment to its content container unless one
 * was already restored.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class CashHistoryActivity extends BasicActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CashHistoryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = CoinsHistoryFragment.newInstance();
            ActivityUtils.addFragment(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
