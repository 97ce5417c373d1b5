package ru.quavinia.android;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.ab.TooltipsViewModelFactory;
import ru.quavinia.android.repository.AbTestsRepository;
import ru.quavinia.android.repository.CometRepository;
import ru.quavinia.android.repository.CounterRepository;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.repository.GalleryRepository;
import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.PaySuperRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.ui.BillingViewModelFactory;
import ru.quavinia.android.ui.WebBillingRepository;
import ru.quavinia.android.ui.chat.ContactsViewModelFactory;
import ru.quavinia.android.ui.chat.MessagesChatViewModelFactory;
import ru.quavinia.android.ui.login.ConfirmationFormViewModelFactory;
import ru.quavinia.android.ui.login.IndexViewModelFactory;
import ru.quavinia.android.ui.login_phased.models.SubmitStageFactory;
import ru.quavinia.android.ui.profile.ProfileViewModel;
import ru.quavinia.android.ui.profile.ProfileViewModelFactory;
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

    public static NetworkRepository provideRepository() {
        return createNetworkRepository();
    }

    public static AppPreferences provideAppPreferences() {
        return AppPreferences.getInstance();
    }

    public static AppSchedulers provideAppSchedulers() {
        return AppSchedulers.getInstance();
    }

    public static CounterRepository provideCounterRepository() {
        return new CounterRepository(MyLoveDatabase.getInstance(AppPreferences.getContext()).counterDao());
    }

    public static UserInfoRepository provideUserInfoRepository() {
        return UserInfoRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()));
    }

    public static PayRepository providePayRepository() {
        return PayRepository.getInstance(Application.getApi(), FirebaseRemoteConfig.getInstance());
    }

    public static PaySuperRepository providePaySuperRepository() {
        return PaySuperRepository.getInstance(Application.getApi());
    }

    public static CometRepository provideCometRepository() {
        return CometRepository.getInstance(Application.getApi());
    }

    public static GalleryRepository provideGalleryRepository() {
        return GalleryRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance());
    }

    public static FeedbackRepository getFeedbackRepository() {
        return FeedbackRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance());
    }

    public static ru.quavinia.android.ui.settings.profile.ProfileSettingsViewModelFactory provideProfileSettingsViewModelFactory() {
        return new ru.quavinia.android.ui.settings.profile.ProfileSettingsViewModelFactory(Application.getApi());
    }

    public static SettingsRepository provideSettingsRepository() {
        return SettingsRepository.getInstance(Application.getApi());
    }

    public static SympathyRepository provideSympathyRepository() {
        return SympathyRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance());
    }

    /**
     * The screens' shared view-model factory: each view model is made from the repositories it
     * takes (ProfileViewModel for the profile and interests screens).
     */
    public static ViewModelProvider.Factory provideViewModelFactory() {
        return new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                if (modelClass.isAssignableFrom(ProfileViewModel.class)) {
                    return new ProfileViewModelFactory(provideSympathyRepository(), provideSettingsRepository(),
                            provideUserInfoRepository(), AppPreferences.getInstance()).create(modelClass);
                }
                throw new IllegalArgumentException("Unknown ViewModel class " + modelClass.getName());
            }
        };
    }

    public static UtilRepository provideUtilRepository(Context context) {
        return UtilRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()),
                FirebaseRemoteConfig.getInstance(), AppSchedulers.getInstance(), AppExecutors.getInstance(),
                LocationServices.getFusedLocationProviderClient(context));
    }

    public static MessagesRepository provideMessagesRepository() {
        return MessagesRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance());
    }

    // chat

    public static ContactsViewModelFactory provideContactsViewModelFactory() {
        return new ContactsViewModelFactory(provideMessagesRepository());
    }

    public static MessagesChatViewModelFactory provideMessagesChatViewModelFactory(Context context) {
        return new MessagesChatViewModelFactory(provideMessagesRepository(), provideUtilRepository(context));
    }

    /** Creates the shared network repository (the API hosts that every request's host rewrite reads) ahead of the first request. */
    public static void init() {
        createNetworkRepository();
    }

    // login and registration

    public static ConfirmationFormViewModelFactory provideConfirmationFormViewModelFactory(Context context) {
        return new ConfirmationFormViewModelFactory(RegistrationRepository.getInstance(Application.getApi()),
                InfoGeoRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(context), AppExecutors.getInstance()),
                context);
    }

    public static IndexViewModelFactory provideIndexViewModelFactory() {
        return new IndexViewModelFactory(Application.getApi());
    }

    public static SubmitStageFactory provideSubmitStageViewModelFactory() {
        return new SubmitStageFactory(Application.getApi());
    }

    // payments

    public static PayCashRepository providePayCashRepository() {
        return PayCashRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()),
                AppPreferences.getInstance(), AppExecutors.getInstance());
    }

    /** The store's billing for the native pay screens, with the SKU details and invoices kept in the database. */
    public static BillingRepository provideBillingRepository(Activity activity) {
        return BillingRepository.Companion.getInstance(activity.getApplication(), Application.getApi(),
                MyLoveDatabase.getInstance(activity), AppExecutors.getInstance());
    }

    public static TooltipsViewModelFactory provideTooltipsViewModelFactory() {
        return new TooltipsViewModelFactory(provideUserInfoRepository(),
                AbTestsRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()),
                        AppPreferences.getInstance(), AppExecutors.getInstance(), FirebaseRemoteConfig.getInstance()),
                AppPreferences.getInstance());
    }
}
