/*
 * Opens the confirmation form with a gender extra and hosts the fragment built from it, titled
 * with title_confirmation.
 */
package ru.quavinia.android.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;

/**
 * The confirmation form after a registration (sex, birthday, place), in its own screen.
 */
public class ConfirmationFormActivity extends BaseActivity {

    public static void start(Context context, String gender) {
        // A missing gender reaches the fragment as null, because getStringExtra returns null for
        // an absent key.
        context.startActivity(new Intent(context, ConfirmationFormActivity.class).putExtra("gender", gender));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_confirmation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After recreation the restored fragment, with what the user
        // entered, is kept rather than replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, ConfirmationFormFragment.newInstance(getIntent().getStringExtra("gender")))
                    .commit();
        }
    }
}
