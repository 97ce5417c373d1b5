/*
 * Hosts AddRegPhotoFragment and passes on the gender given to start as an intent extra.
 */
package ru.quavinia.android.ui.login_phased;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.BaseActivity;

/**
 * The registration's photo step after the confirmation form, in its own screen.
 */
public class AddRegPhotoActivity extends BaseActivity {

    /**
     * The gender travels in the "gender" extra, which onCreate reads back. A null gender stays
     * null.
     */
    public static void start(Context context, String gender) {
        context.startActivity(new Intent(context, AddRegPhotoActivity.class).putExtra("gender", gender));
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_add_photo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, AddRegPhotoFragment.newInstance(getIntent().getStringExtra("gender")))
                    .commit();
        }
    }
}
