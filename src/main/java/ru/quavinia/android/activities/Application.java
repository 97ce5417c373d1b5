/*
 * Sets up process-wide services when the app process starts: crash reporting, preferences, the
 * data manager, the VK SDK, the Retrofit API interfaces, the image loader and a StrictMode VM
 * policy. The results are kept in static fields and read through static getters, so any code that
 * calls a getter before onCreate has finished gets null. The preferences must be initialised
 * before the data manager and the base URL are built, because both read them.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.dating.mylove.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKSdk;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import retrofit2.Retrofit;

import ru.quavinia.android.analytic.ApplicationAnalytics;
import ru.quavinia.android.api.MyLoveApiService;
import ru.quavinia.android.api.model.BillingModelApi;
import ru.quavinia.android.api.model.CashModelApi;
import ru.quavinia.android.api.model.DataModelApi;
import ru.quavinia.android.api.model.InfoModelApi;
import ru.quavinia.android.api.model.SearchModelApi;
import ru.quavinia.android.api.model.UserModelApi;
import ru.quavinia.android.api.model.UtilModelApi;
import ru.quavinia.android.api.model.VideochatModelApi;
import ru.quavinia.android.api.rest.RetrofitClient;
import ru.quavinia.android.data.DataManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.ToastHelper;

public class Application extends android.app.Application {
    /**
     * Like every static service field here, this holds null until onCreate assigns it, and it then
     * lives for the whole process.
     */
    private static DataManager dataManager;

    /**
     * Each API interface field is filled from the same Retrofit instance, so all of them share its
     * base URL and client setup.
     */
    private static CashModelApi cashModelApi;
    private static UtilModelApi utilModelApi;
    private static InfoModelApi infoModelApi;
    private static UserModelApi userModelApi;
    private static DataModelApi dataModelApi;
    private static SearchModelApi searchModelApi;
    private static BillingModelApi billingModelApi;
    private static VideochatModelApi videochatModelApi;
    public static boolean initialized = false;

    /**
     * This field is built from a second Retrofit instance that comes from createServiceRetrofit,
     * not from the one used for the model APIs.
     */
    private static MyLoveApiService apiService;


    public static DataManager getDataManager() {
        return dataManager;
    }

    public static CashModelApi getCashModelApi() {
        return cashModelApi;
    }

    public static UtilModelApi getUtilModelApi() {
        return utilModelApi;
    }

    public static InfoModelApi getInfoModelApi() {
        return infoModelApi;
    }

    public static UserModelApi getUserModelApi() {
        return userModelApi;
    }

    public static DataModelApi getDataModelApi() {
        return dataModelApi;
    }

    /**
     * Still created in onCreate, so callers get a working proxy, but it is marked deprecated for
     * new use.
     */
    @Deprecated
    public static SearchModelApi getSearchModelApi() {
        return searchModelApi;
    }

    public static BillingModelApi getBillingModelApi() {
        return billingModelApi;
    }

    public static VideochatModelApi getVideochatModelApi() {
        return videochatModelApi;
    }

    public static MyLoveApiService getApiService() { return apiService; }

    /**
     * Uses the stored API URL when preferences hold one, otherwise the built-in default, and
     * always appends '/'. Retrofit needs a base URL that ends with a slash. The result is read
     * once in onCreate, so a URL changed later takes effect only after the process restarts.
     */
    public static String getBaseUrl() {
        return (AppPreferences.getInstance().getApiUrl() == null ? "https://api.service.example" : AppPreferences.getInstance().getApiUrl()) + '/';
    }

    /**
     * MultiDex must be installed here, before onCreate, so that classes in secondary dex files can
     * be loaded by anything that runs at startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is started first so that failures in the rest of startup are captured.
        Fabric.with(this, new Crashlytics());

        // These must run before the DataManager is built and before getBaseUrl is called, because
        // both read AppPreferences.getInstance().
        AppPreferences.init(getApplicationContext());
        AppViewsHelper.init(getApplicationContext());
        dataManager = new DataManager(AppPreferences.getInstance());

        accessTokenTracker.a();
        VKSdk.a(getApplicationContext());

        // Every model API below is a proxy generated from this one Retrofit instance. The order of
        // the create calls does not matter, but all of them must finish before any screen calls a
        // getter.
        Retrofit retrofit = RetrofitClient.createRetrofit(this, getBaseUrl());
        utilModelApi = retrofit.create(UtilModelApi.class);
        infoModelApi = retrofit.create(InfoModelApi.class);
        userModelApi = retrofit.create(UserModelApi.class);
        cashModelApi = retrofit.create(CashModelApi.class);
        dataModelApi = retrofit.create(DataModelApi.class);
        searchModelApi = retrofit.create(SearchModelApi.class);
        billingModelApi = retrofit.create(BillingModelApi.class);
        videochatModelApi = retrofit.create(VideochatModelApi.class);

        // The retrofit variable is reused for a separately configured instance that serves only
        // the single service interface.
        retrofit = RetrofitClient.createServiceRetrofit(this, getBaseUrl());
        apiService = retrofit.create(MyLoveApiService.class);

        //Универсальный загрузчик изображений
        File cacheDir = StorageUtils.a(getApplicationContext());
        // Decoded images are capped at 480x800 in memory. The memory cache is frequency-limited to
        // 2097152 bytes (2 MiB). The downloader uses a 5000 ms connect timeout and a 30000 ms read
        // timeout. The default display options set here are replaced again further down.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .a(5)
                //Кэш на диске
                .a(new UnlimitedDiscCache(cacheDir))
                .b(3)
                .a().memoryCache(new UsingFreqLimitedMemoryCache(2097152))
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5000, 30000))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves bitmap memory but drops
        // alpha. EXACTLY scales images down to the target view size.
        DisplayImageOptions.Builder promotionsOptionsBuilder = new DisplayImageOptions.Builder()
                .b(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY);
        // Creating the LruDiscCache can throw IOException. It is capped at 20971520 bytes (20 MiB)
        // and names files by URL hash. The flag passed to c is true only when the cache was
        // created, and false otherwise.
        try {
            config.b(new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), 20971520L));
            promotionsOptionsBuilder.c(true);
        } catch (IOException e) {
            promotionsOptionsBuilder.c(false);
        }
        // This runs after the try so the options reflect whether the disk cache opened. It
        // overwrites the createSimple default set on the builder earlier, because the last call
        // wins.
        config.defaultDisplayImageOptions(promotionsOptionsBuilder.build());
        // The ImageLoader singleton is initialised exactly once, with the finished configuration.
        // Any image request made before this call would find no configuration.
        ImageLoader.getInstance().init(config.build());

        // Every VM violation, including leaked activities, is only logged. Nothing is thrown or
        // killed, so these checks never change app behaviour.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .detectActivityLeaks()
                .build());


        I18n.init(this);
        ApplicationAnalytics.init(this);

        ButterKnife.setDebug(false);
    }


    /**
     * Shows a toast using the canceled-auth message whenever the VK token changes to null. A
     * change to a non-null token does nothing.
     */
    VKAccessTokenTracker accessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                String message = getResources().getString(R.string.vk_auth_canceled);
                ToastHelper.showMessage(getApplicationContext(), message);
            }
        }
    };

    /**
     * Passes the system's low-memory signal to the image loader's own b() call.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.getInstance().b();
    }

}
