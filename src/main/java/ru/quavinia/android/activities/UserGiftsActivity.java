/*
 * Shows a gift list inside the navigation drawer shell. UserGiftsFragment is built from the
 * intent's "isme" flag (false when absent) and its "gifts" parcelable list.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dating.mylove.R;

import ru.quavinia.android.fragments.UserGiftsFragment;

public class UserGiftsActivity extends NavigationDrawerActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.gifts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifts);
        Intent intent = getIntent();
        // Without an intent no fragment is added, and the content container stays empty.
        if(null != intent){
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content, UserGiftsFragment.newInstance(intent.getBooleanExtra("isme", false), intent.getParcelableArrayListExtra("gifts")))
                    .commit();
        }
    }


}
