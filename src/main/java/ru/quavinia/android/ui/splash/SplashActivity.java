/*
 * Forwards its own launch to AppWebActivity and closes itself at once.
 */
package ru.quavinia.android.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.quavinia.android.ui.AppWebActivity;

/**
 * The launcher (also shown under the alias SplashActivityAlias1 when the other app icon is chosen):
 * hands the launch, with its link and extras, on to the web shell.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy keeps the action, data and extras of the launch and changes only the target
        // class; finish keeps this screen out of the back stack.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, AppWebActivity.class);
        startActivity(intent);
        finish();
    }
}
