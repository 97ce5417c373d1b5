/*
 * Hosts PayGalleryFragment inside the billing activity shell, with the submit_photos string as its
 * title. start and startFromFragment both launch the activity with a plain intent that carries no
 * extras, and onCreate places a new fragment instance into the content container.
 */
package ru.quavinia.android.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dating.mylove.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.quavinia.android.ui.common.BillingActivity;

public class PayGalleryActivity extends BillingActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, PayGalleryActivity.class));
    }

    public static void startFromFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), PayGalleryActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.submit_photos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds a breadcrumb line to the Crashlytics logs attached to crash reports for this
        // screen.
        FirebaseCrashlytics.getInstance().log("6 ) BillingModule: Start PayGallery page");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs on every creation, including recreation after a configuration change, so any
        // fragment the manager restored into this container is replaced by a new instance.
        transaction.replace(R.id.content, PayGalleryFragment.newInstance());
        transaction.commit();
    }
}
