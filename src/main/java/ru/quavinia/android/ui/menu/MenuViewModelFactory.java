/*
 * Hands MenuViewModel its four dependencies when a ViewModelProvider asks for that class. The
 * factory keeps the repositories and Remote Config from its constructor and passes them on in
 * create. Any class that MenuViewModel cannot satisfy makes create throw.
 */
package ru.quavinia.android.ui.menu;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.repository.SettingsRepository;
import ru.quavinia.android.repository.StoryRepository;
import ru.quavinia.android.repository.UserInfoRepository;

public class MenuViewModelFactory implements ViewModelProvider.Factory {

    private SettingsRepository settingsRepository;

    private StoryRepository storyRepository;

    private UserInfoRepository userInfoRepository;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * The parameter order differs from MenuViewModel's constructor; create passes the fields in
     * the order that constructor expects.
     */
    public MenuViewModelFactory(StoryRepository storyRepository,
                                SettingsRepository settingsRepository,
                                UserInfoRepository userInfoRepository,
                                FirebaseRemoteConfig remoteConfig) {
        this.storyRepository = storyRepository;
        this.settingsRepository = settingsRepository;
        this.remoteConfig = remoteConfig;
        this.userInfoRepository = userInfoRepository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The check passes for MenuViewModel and for any supertype of it; a request for
        // ViewModel.class, for example, also gets a MenuViewModel.
        if (modelClass.isAssignableFrom(MenuViewModel.class)) {
            // Generic erasure leaves the cast unchecked; the assignability test above ensures a
            // MenuViewModel fits T.
            @SuppressWarnings("unchecked")
            T vm = (T) new MenuViewModel(settingsRepository, userInfoRepository, storyRepository, remoteConfig);
            return vm;
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
