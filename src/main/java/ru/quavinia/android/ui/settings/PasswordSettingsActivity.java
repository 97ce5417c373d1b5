/*
 * Password settings screen. start launches it with a plain intent. onCreate adds the password form
 * only when the content container is empty, so a form restored after recreation is kept and not
 * added twice.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.SettingsPasswordEditFragment;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.quavinia.android.utils.ActivityUtils;

/**
 * Password settings screen; its content is the password form.
 */
public class PasswordSettingsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordSettingsActivity.class));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content container already holds the restored fragment after recreation, so this
        // check stops a second form from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), R.id.content, new SettingsPasswordEditFragment());
        }
    }
}
