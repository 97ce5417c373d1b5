/*
 * Creates ProfileViewModel for a ViewModelProvider, giving it the three repositories and the
 * preferences object passed to this factory's constructor.
 */
package ru.quavinia.android.ui.profile;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.SympathyRepository;
import ru.quavinia.android.repository.UserInfoRepository;
import ru.quavinia.android.utils.AppPreferences;

public class ProfileViewModelFactory implements ViewModelProvider.Factory {

    private SympathyRepository sympathyRepository;
    private SettingsRepository settingsRepository;
    private UserInfoRepository userInfoRepository;
    private AppPreferences appPreferences;

    public ProfileViewModelFactory(
            SympathyRepository sympathyRepository,
            SettingsRepository settingsRepository,
            UserInfoRepository userInfoRepository,
            AppPreferences appPreferences
    ) {
        this.sympathyRepository = sympathyRepository;
        this.settingsRepository = settingsRepository;
        this.userInfoRepository = userInfoRepository;
        this.appPreferences = appPreferences;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom is also true when a supertype of ProfileViewModel is requested, for
        // example ViewModel.class. The cast holds because a ProfileViewModel is always assignable
        // to that T.
        if (modelClass.isAssignableFrom(ProfileViewModel.class)) {
            return (T) new ProfileViewModel(sympathyRepository, settingsRepository, userInfoRepository, appPreferences);
        }

        // Any other requested class, such as an unrelated subclass of ViewModel, ends here.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
