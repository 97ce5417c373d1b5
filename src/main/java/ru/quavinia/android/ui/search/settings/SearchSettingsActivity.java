/*
 * Hosts the search-settings fragment in a blank layout. The fragment depends on whether the
 * launching intent carries an "interest_id" extra. createIntent sets that extra, while
 * startForResult launches without it, so the result-based path always gets the default fragment.
 */
package ru.quavinia.android.ui.search.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class SearchSettingsActivity extends BasicActivity
{
    public static Intent createIntent(Context context, long interestId) {
        Intent intent = new Intent(context, SearchSettingsActivity.class);
        intent.putExtra("interest_id", interestId);
        return intent;
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), SearchSettingsActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);

		if (getResources().getBoolean(R.bool.only_portrait))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);

        // The fragment manager restores its fragments when the activity is recreated, so a new one
        // is added only when the container is still empty; adding it unconditionally would stack a
        // second copy.
        if (fragment == null) {
            if (intent.hasExtra("interest_id"))
                fragment = SearchSettingsFragment.newInstanceForInterest(intent.getLongExtra("interest_id", 0));
            else
                fragment = SearchSettingsFragment.newInstance();

            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
