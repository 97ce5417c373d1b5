/*
 * Creates StoryViewModel instances with the repository given to the constructor, for use with
 * ViewModelProvider. Requests for any class that StoryViewModel cannot be assigned to fail with
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.story;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.StoryRepository;

public class StoryViewModelFactory implements ViewModelProvider.Factory {

    private StoryRepository repository;

    public StoryViewModelFactory(StoryRepository storyRepository) {
        repository = storyRepository;
    }

    @Override
    public @NonNull <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        // Also accepts StoryViewModel's supertypes, such as ViewModel, because the check runs from
        // the requested class toward StoryViewModel.
        if (!modelClass.isAssignableFrom(StoryViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

        //noinspection unchecked
        return (T) new StoryViewModel(repository);
    }
}
