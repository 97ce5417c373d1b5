/*
 * Builds the app's repositories and view model factories from shared pieces: Application.getApi,
 * MyLoveDatabase.getInstance, AppExecutors.getInstance, AppPreferences and Firebase Remote Config.
 * Nothing is cached here, and each call asks those getInstance methods again, so a new factory
 * gets the API service for the server stored at call time. AppPreferences must be initialized
 * first, because most lookups take their context from it. provideViewModelFactory puts several
 * factories behind one, and provideViewModelProvider keeps view models in a process-wide store.
 */
package ru.quavinia.android;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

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
import ru.quavinia.android.repository.GuestsRepository;
import ru.quavinia.android.repository.LoggingRepository;
import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.MessagesRepository;
import ru.quavinia.android.repository.NetworkRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.PaySuperRepository;
import ru.quavinia.android.repository.RegistrationRepository;
import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.ui.BillingViewModelFactory;
import ru.quavinia.android.ui.WebBillingRepository;
import ru.quavinia.android.ui.chat.ContactsViewModelFactory;
import ru.quavinia.android.ui.chat.MessagesChatViewModelFactory;
import ru.quavinia.android.ui.gallery.GalleryViewModelFactory;
import ru.quavinia.android.ui.login.ConfirmationFormViewModelFactory;
import ru.quavinia.android.ui.menu.MenuViewModelFactory;
import ru.quavinia.android.ui.navigation.NavigationViewModelFactory;
import ru.quavinia.android.ui.search.SearchViewModel;
import ru.quavinia.android.ui.story.StoryViewModelFactory;
import ru.quavinia.android.ui.sympathy.SentSympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.SympathyViewModelFactory;
import ru.quavinia.android.ui.sympathy.pay.PaySympathyViewModelFactory;
import ru.quavinia.android.ui.visitors.GuestsViewModelFactory;
import ru.quavinia.android.ui.login.IndexViewModelFactory;
import ru.quavinia.android.ui.login_phased.models.SubmitStageFactory;
import ru.quavinia.android.ui.profile.ProfileViewModel;
import ru.quavinia.android.ui.profile.ProfileViewModelFactory;
import ru.quavinia.android.ui.promo.PromoViewModelFactory;
import ru.quavinia.android.utils.LinkProcessor;
import ru.quavinia.android.utils.LinkProcessorImpl;
import ru.quavinia.android.utils.AppPreferences;

public abstract class Injection {

    public static NetworkRepository createNetworkRepository() {
        // Remote Config and AppPreferences are fetched at call time, so both must be ready by
        // then.
        return NetworkRepository.getInstance(
                FirebaseRemoteConfig.getInstance(),
                AppPreferences.getInstance()
        );
    }

    public static ViewModelProvider.Factory createBillingViewModelFactory(Activity appCompatActivity) {
        // Uses AppExecutors.create rather than getInstance, so each call builds a new disk thread
        // and three new network threads for this billing repository.
        WebBillingRepository billingRepository = WebBillingRepository.Companion.getInstance(
                Application.fromActivity(appCompatActivity),
                AppPreferences.getInstance(),
                AppExecutors.create(),
                appCompatActivity);

        // The same activity fills both of the factory's first two parameters.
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
        // Builds a new CounterRepository on every call, around the counter DAO of the database.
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

    public static UtilRepository provideUtilRepository(Context context) {
        // The caller's context is used only for the fused location client; the database still
        // comes from the AppPreferences context.
        return UtilRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()),
                FirebaseRemoteConfig.getInstance(), AppSchedulers.getInstance(), AppExecutors.getInstance(),
                LocationServices.getFusedLocationProviderClient(context));
    }

    public static MessagesRepository provideMessagesRepository() {
        return MessagesRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance());
    }

    // chat

    public static ContactsViewModelFactory provideContactsViewModelFactory() {
        // Each call builds a new factory and fetches the repository again.
        return new ContactsViewModelFactory(provideMessagesRepository());
    }

    public static MessagesChatViewModelFactory provideMessagesChatViewModelFactory(Context context) {
        return new MessagesChatViewModelFactory(provideMessagesRepository(), provideUtilRepository(context));
    }

    /** Creates the shared network repository (the API hosts that every request's host rewrite reads) ahead of the first request. */
    public static void init() {
        // Only the side effect of the call matters, and the repository it returns is discarded.
        createNetworkRepository();
    }

    // login and registration

    public static ConfirmationFormViewModelFactory provideConfirmationFormViewModelFactory(Context context) {
        // Here the database is opened with the caller's context rather than the AppPreferences
        // one.
        return new ConfirmationFormViewModelFactory(RegistrationRepository.getInstance(Application.getApi()),
                InfoGeoRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(context), AppExecutors.getInstance()),
                context);
    }

    // the main screen and its tabs

    /**
     * The factory of the view models that screens ask for by class alone: each is made by its own
     * factory, the first that knows the class (ProfileViewModel for the profile and interests screens).
     */
    public static ViewModelProvider.Factory provideViewModelFactory() {
        // All of these factories and their repositories are built when this method runs, not when
        // a view model is first requested; their order decides which factory wins when two accept
        // the same class.
        ViewModelProvider.Factory[] factories = {
                provideStoryViewModelFactory(),
                new ProfileViewModelFactory(provideSympathyRepository(), provideSettingsRepository(),
                        provideUserInfoRepository(), AppPreferences.getInstance()),
                new MenuViewModelFactory(provideStoryRepository(), provideSettingsRepository(),
                        provideUserInfoRepository(), FirebaseRemoteConfig.getInstance()),
                new ViewModelProvider.Factory() {
                    @Override
                    public <T extends ViewModel> T create(Class<T> modelClass) {
                        // isAssignableFrom also accepts any supertype of SearchViewModel, so a
                        // request for ViewModel.class that every earlier factory refuses comes
                        // back as a SearchViewModel.
                        if (!modelClass.isAssignableFrom(SearchViewModel.class)) {
                            throw new IllegalArgumentException("Unknown ViewModel class");
                        }
                        //noinspection unchecked
                        return (T) new SearchViewModel(provideSettingsRepository(), provideUserInfoRepository(), provideAppPreferences());
                    }
                },
        };
        return new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                // Tries the factories in array order and returns the first result; a factory
                // refuses by throwing IllegalArgumentException. Example: for SearchViewModel, if
                // the story, profile and menu factories each throw, the fourth one builds it.
                for (ViewModelProvider.Factory factory : factories) {
                    try {
                        // Any IllegalArgumentException from a factory counts as a refusal,
                        // including one thrown while building the model, and the loop moves on to
                        // the next factory.
                        return factory.create(modelClass);
                    } catch (IllegalArgumentException notThisOne) {
                        // the next factory's
                    }
                }
                // Reached only when every factory has refused the class.
                throw new IllegalArgumentException("Unknown ViewModel class " + modelClass.getName());
            }
        };
    }

    public static AppTheme provideAppTheme() {
        return AppTheme.getInstance();
    }

    public static GalleryViewModelFactory provideGalleryViewModelFactory() {
        return new GalleryViewModelFactory(provideGalleryRepository());
    }

    public static StoryRepository provideStoryRepository() {
        return StoryRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance());
    }

    public static StoryViewModelFactory provideStoryViewModelFactory() {
        return new StoryViewModelFactory(provideStoryRepository());
    }

    public static NavigationViewModelFactory provideNavigationViewModelFactory(Context context) {
        return new NavigationViewModelFactory(UserRepository.getInstance(Application.getApi()),
                LoggingRepository.getInstance(Application.getApi()), provideUtilRepository(context),
                provideAbTestsRepository(), provideAppPreferences());
    }

    public static AbTestsRepository provideAbTestsRepository() {
        return AbTestsRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()),
                provideAppPreferences(), AppExecutors.getInstance(), FirebaseRemoteConfig.getInstance());
    }

    public static SympathyViewModelFactory provideSympathyViewModelFactory() {
        return new SympathyViewModelFactory(provideSympathyRepository(), provideUserInfoRepository());
    }

    public static SentSympathyViewModelFactory provideSentSympathyViewModelFactory() {
        return new SentSympathyViewModelFactory(provideSympathyRepository());
    }

    public static PaySympathyViewModelFactory providePaySympathyViewModelFactory() {
        return new PaySympathyViewModelFactory(providePayRepository(), provideSympathyRepository());
    }

    public static GuestsViewModelFactory provideGuestsViewModelFactory() {
        return new GuestsViewModelFactory(GuestsRepository.getInstance(Application.getApi(),
                MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance()), provideAppPreferences());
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
        // The activity gives both the Application and the context the database is opened with.
        return BillingRepository.Companion.getInstance(activity.getApplication(), Application.getApi(),
                MyLoveDatabase.getInstance(activity), AppExecutors.getInstance());
    }

    public static TooltipsViewModelFactory provideTooltipsViewModelFactory() {
        // Builds the AbTestsRepository with the same arguments as provideAbTestsRepository.
        return new TooltipsViewModelFactory(provideUserInfoRepository(),
                AbTestsRepository.getInstance(Application.getApi(), MyLoveDatabase.getInstance(AppPreferences.getContext()),
                        AppPreferences.getInstance(), AppExecutors.getInstance(), FirebaseRemoteConfig.getInstance()),
                AppPreferences.getInstance());
    }

    // notices and promos

    /** The app's link handling (the rules that open a screen for a path of the site). */
    public static LinkProcessor provideLinkProcessor(Context context) {
        return LinkProcessorImpl.getInstance(context);
    }

    /** The app-wide view models that screens ask for without an owner of their own (the promos' free coins). */
    private static final ViewModelStore appViewModels = new ViewModelStore();

    public static ViewModelProvider provideViewModelProvider() {
        // Each call makes a new provider, but all of them share the static appViewModels store, so
        // a view model class asked for twice gets the same instance for the life of the process;
        // the PromoViewModelFactory runs only when the store has no model for that class yet.
        return new ViewModelProvider(appViewModels, new PromoViewModelFactory(Application.getApi(),
                MyLoveDatabase.getInstance(AppPreferences.getContext()), AppExecutors.getInstance()));
    }
}
