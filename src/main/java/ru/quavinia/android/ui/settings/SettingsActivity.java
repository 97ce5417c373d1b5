package ru.quavinia.android.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;

/**
 * Settings screen. It sets only the title and the content.
 */
public class SettingsActivity extends BaseActivity {

    public static void start(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.requireContext(), SettingsActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.page_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the base class (toolbar and content frame) is initialised first.
    }
}
