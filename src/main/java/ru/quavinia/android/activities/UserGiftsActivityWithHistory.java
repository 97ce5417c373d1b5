/*
 * Drawer-less variant of UserGiftsActivity built on BaseActivity. It builds UserGiftsFragment from
 * the "isme" and "gifts" extras and additionally relays activity results with request code 10001
 * to that fragment, looked up as an androidx Fragment.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.fragments.UserGiftsFragment;

public class UserGiftsActivityWithHistory extends BaseActivity {
    @Override
    protected String getScreenTitle() {
        return getString(R.string.gifts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code reaches only the base class.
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
        setContentView(R.layout.activity_gifts_without_menu);
        Intent intent = getIntent();
        // If the intent is null, nothing is added. Otherwise an absent "isme" becomes false and an
        // absent "gifts" list becomes null.
        if(null != intent){
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content, UserGiftsFragment.newInstance(intent.getBooleanExtra("isme", false), intent.getParcelableArrayListExtra("gifts")))
                    .commit();
        }
    }
}
