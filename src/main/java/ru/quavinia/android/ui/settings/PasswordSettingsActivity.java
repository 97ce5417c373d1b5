package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;

/**
 * Password settings screen; content is in the layout.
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
    }
}
