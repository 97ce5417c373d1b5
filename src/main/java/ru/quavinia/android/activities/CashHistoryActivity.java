/*
 * Shows the coin purchase history by placing a CoinsHistoryFragment in the content container of a
 * screen without a drawer.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.CoinsHistoryFragment;

public class CashHistoryActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.buy_coins_history);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_history);
        // Uses replace, so a recreated activity gets a new history fragment instead of a
        // duplicate.
        getSupportFragmentManager().beginTransaction()
                .replace(ru.quavinia.android.R.id.content, CoinsHistoryFragment.newInstance())
                .commit();
    }
}
