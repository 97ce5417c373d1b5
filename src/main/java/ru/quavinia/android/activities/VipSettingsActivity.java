/*
 * Hosts SettingsVIPEditFragment for editing VIP settings and forwards request code 10001 results
 * to it. Unlike the other screens here, the fragment is added only on first creation.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.SettingsVIPEditFragment;

public class VipSettingsActivity extends BaseActivity {
    @Override
    protected String getScreenTitle() {
        return getString(R.string.settings_vip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes reach only the base class; a missing fragment drops the result.
        if(requestCode == 10001){
            Fragment fragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_vip);
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content, SettingsVIPEditFragment.newInstance())
                    .commit();
        }
    }
}
