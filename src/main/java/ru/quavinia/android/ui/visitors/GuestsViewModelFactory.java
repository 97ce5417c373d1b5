/*
 * Builds GuestsViewModel instances for ViewModelProvider and gives each one the repository and
 * preferences held by this factory. Any other requested class is rejected with
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.visitors;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GuestsRepository;
import ru.quavinia.android.utils.AppPreferences;

public class GuestsViewModelFactory implements ViewModelProvider.Factory {

    private GuestsRepository repository;
    private AppPreferences preferences;

    public GuestsViewModelFactory(GuestsRepository repository, AppPreferences preferences) {
        this.repository = repository;
        this.preferences = preferences;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts a supertype such as ViewModel itself. The unchecked cast
        // then returns the new GuestsViewModel as T.
        if (modelClass.isAssignableFrom(GuestsViewModel.class)) {
            return (T) new GuestsViewModel(repository, preferences);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
