package ru.quavinia.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import ru.quavinia.android.analytic.ApplicationAnalytics;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveApiService;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.api.model.InfoModelApi;
import ru.quavinia.android.api.model.UserModelApi;
import ru.quavinia.android.api.model.CashModelApi;
import ru.quavinia.android.api.model.UtilModelApi;
import ru.quavinia.android.api.model.VideochatModelApi;
import ru.quavinia.android.api.model.DataModelApi;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.api.vo.UtilConfiguration;
import ru.quavinia.android.analytic.YandexMetricaHelper;
import ru.quavinia.android.data.DataManager;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.firebase.RemoteConfigUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.HttpsTrustManager;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.ToastHelper;

public class Application extends android.app.Application {

    private static DataManager dataManager;
    private static MyLoveDatabase database;

    // ---- the data layer: the Retrofit service of the native screens ----

    private static MyLoveService api;
    private static String apiBaseUrl;

    /** The API server: the stored API URL (or the built-in host) with a trailing slash. */
    public static String getBaseUrl() {
        return (AppPreferences.getInstance().getApiUrl() == null ? "https://api.service.example" : AppPreferences.getInstance().getApiUrl()) + '/';
    }

    /** The service for the current API server; built again when the stored server changes. */
    public static synchronized MyLoveService getApi() {
        if (api == null || !getBaseUrl().equals(apiBaseUrl)) {
            apiBaseUrl = getBaseUrl();
            api = RetrofitClient.createRetrofit(AppPreferences.getContext(), apiBaseUrl).create(MyLoveService.class);
        }
        return api;
    }

    private static MyLoveApiService apiService;
    private static String apiServiceBaseUrl;

    /** The query-style service (the caller encodes the command); built again when the stored server changes. */
    public static synchronized MyLoveApiService getApiService() {
        if (apiService == null || !getBaseUrl().equals(apiServiceBaseUrl)) {
            apiServiceBaseUrl = getBaseUrl();
            apiService = RetrofitClient.createServiceRetrofit(AppPreferences.getContext(), apiServiceBaseUrl).create(MyLoveApiService.class);
        }
        return apiService;
    }

    /** The query-style util API (version check, counters); its replies are read after the legacy unwrap. */
    public static UtilModelApi getUtilModelApi() {
        return RetrofitClient.createLegacyRetrofit(AppPreferences.getContext(), getBaseUrl()).create(UtilModelApi.class);
    }

    /** The query-style user API (user/info as a UserObject), read after the legacy unwrap. */
    public static UserModelApi getUserModelApi() {
        return RetrofitClient.createLegacyRetrofit(AppPreferences.getContext(), getBaseUrl()).create(UserModelApi.class);
    }

    /** The query-style API of commands that answer a status (ResultEmpty), read after the legacy unwrap. */
    public static InfoModelApi getInfoModelApi() {
        return RetrofitClient.createLegacyRetrofit(AppPreferences.getContext(), getBaseUrl()).create(InfoModelApi.class);
    }

    /** The query-style video chat API (the chat page's address, reject, block), read after the legacy unwrap. */
    public static VideochatModelApi getVideochatModelApi() {
        return RetrofitClient.createLegacyRetrofit(AppPreferences.getContext(), getBaseUrl()).create(VideochatModelApi.class);
    }

    /** The query-style geo and registration lookups (AppDataApi), read after the legacy unwrap. */
    public static DataModelApi getDataModelApi() {
        return RetrofitClient.createLegacyRetrofit(AppPreferences.getContext(), getBaseUrl()).create(DataModelApi.class);
    }

    /** Cleared when a video chat ends (the oldest version's screens read and reset it). */
    public static boolean initialized = false;

    /** The stored session's state for the oldest version's screens. */
    public static DataManager getDataManager() {
        return dataManager;
    }

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    /** Whether a session is stored: the screens that need one (the realtime channel) start only then. */
    public boolean isAuthorized() {
        return AppPreferences.getInstance().isLoggedIn();
    }

    /** The query-style payment API (invoices, paying them, the coins history); its replies are read after the legacy unwrap. */
    public static CashModelApi getCashModelApi() {
        return RetrofitClient.createLegacyRetrofit(AppPreferences.getContext(), getBaseUrl()).create(CashModelApi.class);
    }

    /** Firebase Analytics for the app's events (purchases). */
    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(AppPreferences.getContext());
    }

    public static Application fromActivity(Activity activity) {
        return (Application) activity.getApplication();
    }

    VKAccessTokenTracker accessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken vkAccessToken, VKAccessToken vkAccessToken1) {
            if (vkAccessToken1 == null) {
                final String errorMsg = getResources().getString(R.string.vk_authorization_canceled);
                ToastHelper.showShortToast(getApplicationContext(), errorMsg);
            }
        }
    };

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }

    private boolean isMainProcess2() {
        return getPackageName().equals(getCurrentProcessName());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /** The util configuration (menu items, bonus, settings) as the server gives it now. */
    public LiveData<CommandResponse<UtilConfiguration>> getUtilConfiguration() {
        return getApi().getUtilConfigurationLive();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d("Application", "------> Application onCreate()");
        if (isMainProcess2()) {
            Log.d("Application", "------> isMainProcess() = true");
            YandexMetricaHelper.initAppMetrica(this, getString(R.string.appmetrica_api_key));
            FirebaseApp.initializeApp(this);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            RemoteConfigUtils.init();
            AppPreferences.init(getApplicationContext());
            AppViewsHelper.init(getApplicationContext());
            dataManager = new DataManager(AppPreferences.getInstance());
            accessTokenTracker.startTracking();
            VKSdk.initialize(getApplicationContext());

            if (AppPreferences.getInstance().isSandbox()) {
                Crashlytics.log(Log.WARN, "Application", "Sandbox mode");
                HttpsTrustManager.installTrustAll();
            }

            database = MyLoveDatabase.getInstance(this);
            I18n.init(this);

            ApplicationAnalytics.initTracker(this);

        } else {
            Log.d("Application", "------> isMainProcess() = false");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
