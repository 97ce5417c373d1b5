/*
 * Creates SentSympathyViewModel with the supplied repository when ViewModelProviders asks for it,
 * and throws IllegalArgumentException for any other class. The cast holds because isAssignableFrom
 * passes only when T is SentSympathyViewModel or one of its supertypes.
 */
package ru.quavinia.android.ui.sympathy;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.SympathyRepository;

public class SentSympathyViewModelFactory implements ViewModelProvider.Factory {
    private SympathyRepository repository;

    public SentSympathyViewModelFactory(SympathyRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SentSympathyViewModel.class)) {
            //noinspection unchecked
            return (T) new SentSympathyViewModel(repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
