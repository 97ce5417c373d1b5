/*
 * Opens a screen that shows the email settings fragment inside the shared blank layout; start()
 * needs only a context.
 */
package ru.quavinia.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BasicActivity;
import ru.quavinia.android.utils.ActivityUtils;

public class EmailSettingsActivity extends BasicActivity
{
    public static void start(Context context) {
        Intent intent = new Intent(context, EmailSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        // After recreation the fragment manager has already restored the fragment, so this check
        // keeps exactly one instance in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            SettingsEmailFragment fragment = new SettingsEmailFragment();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), R.id.content, fragment);
        }
    }
}
