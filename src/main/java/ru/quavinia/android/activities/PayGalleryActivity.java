/*
 * Paid photo gallery screen. On every creation it puts a gallery fragment into the content
 * container and forwards results for request 10001 to it. It calls into the shared BillingModule
 * instance: checkSetup on every resume and disposeBilling when the activity is destroyed.
 */
package ru.quavinia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dating.mylove.R;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.fragments.PayGalleryFragment;

public class PayGalleryActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.submit_photos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10001) {
            Fragment photoGalleryFragment = getSupportFragmentManager().findFragmentById(ru.quavinia.android.R.id.content);
            if (photoGalleryFragment != null) {
                photoGalleryFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_gallery);
        Log.e("BillingModule","Start PayGallery page");
        // The replace runs on every creation, so after a restore the gallery fragment is rebuilt
        // rather than reused.
        getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, PayGalleryFragment.newInstance()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared billing instance is disposed when this screen is destroyed, and onResume
        // calls checkSetup each time the screen comes back to the foreground.
        BillingModule.getInstance().disposeBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingModule.getInstance().checkSetup();
    }
}
