package ru.quavinia.android;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.ui.BillingViewModelFactory;
import ru.quavinia.android.ui.WebBillingRepository;
import ru.quavinia.android.utils.AppPreferences;

public abstract class Injection {

    public static NetworkRepository createNetworkRepository() {
        return NetworkRepository.getInstance(
                FirebaseRemoteConfig.getInstance(),
                AppPreferences.getInstance()
        );
    }

    public static ViewModelProvider.Factory createBillingViewModelFactory(Activity appCompatActivity) {
        WebBillingRepository billingRepository = WebBillingRepository.Companion.getInstance(
                Application.fromActivity(appCompatActivity),
                AppPreferences.getInstance(),
                AppExecutors.create(),
                appCompatActivity);

        return new BillingViewModelFactory(appCompatActivity, appCompatActivity, billingRepository, AppPreferences.getInstance());
    }
}
