package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;

public class ProfileSettingsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.settings_profile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is forwarded to the content fragment; other results stop at the
        // activity.
        if (requestCode == 10001) {
            Fragment fragment = f().a(ru.quavinia.android.R.id.content);
            if (fragment != null) fragment.a(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        OnBackPressedListener listener = null;
        // The first fragment implementing the listener takes over back handling completely;
        // default back runs only when none does.
        for (Fragment fragment : f().d()) {
            if (fragment instanceof OnBackPressedListener) {
                listener = (OnBackPressedListener) fragment;
                break;
            }
        }
        if (listener != null) {
            listener.handleBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_profile);
    }

    /**
     * Implemented by a fragment that wants to decide what back does on this screen.
     */
    public interface OnBackPressedListener {
        public void handleBackPressed();
    }

}
