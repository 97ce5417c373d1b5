/*
 * Builds a NavigationViewModel for ViewModelProvider, passing in the repositories and preferences
 * given to this factory's constructor so the view model receives them as constructor arguments.
 * Any other requested class is rejected with IllegalArgumentException.
 */
package ru.quavinia.android.ui.navigation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.AbTestsRepository;
import ru.quavinia.android.repository.LoggingRepository;
import ru.quavinia.android.repository.UserRepository;
import ru.quavinia.android.repository.UtilRepository;
import ru.quavinia.android.utils.AppPreferences;

public class NavigationViewModelFactory implements ViewModelProvider.Factory {

    private UserRepository userRepository;
    private LoggingRepository loggingRepository;
    private UtilRepository utilRepository;
    private AppPreferences appPreferences;
    private AbTestsRepository abTestsRepository;


    public NavigationViewModelFactory(UserRepository userRepository,
                                      LoggingRepository loggingRepository,
                                      UtilRepository utilRepository,
                                      AbTestsRepository abTestsRepository,
                                      AppPreferences appPreferences) {
        this.userRepository = userRepository;
        this.loggingRepository = loggingRepository;
        this.utilRepository = utilRepository;
        this.abTestsRepository = abTestsRepository;
        this.appPreferences = appPreferences;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also matches ViewModel.class itself, since a NavigationViewModel is
        // one. Here appPreferences is passed before abTestsRepository, the reverse of the order in
        // this factory's own constructor.
        if (modelClass.isAssignableFrom(NavigationViewModel.class)) {
            return (T) new NavigationViewModel(userRepository,
                    loggingRepository, utilRepository, appPreferences, abTestsRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
