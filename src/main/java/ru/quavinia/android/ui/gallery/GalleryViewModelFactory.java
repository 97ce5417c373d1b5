/*
 * Builds GalleryViewModel with the repository given to the factory, for a ViewModelProvider to
 * use. Requests for any other class throw IllegalArgumentException.
 */
package ru.quavinia.android.ui.gallery;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.GalleryRepository;

public class GalleryViewModelFactory implements  ViewModelProvider.Factory {
    private GalleryRepository repository;

    public GalleryViewModelFactory(GalleryRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts a superclass of GalleryViewModel, such as ViewModel
        // itself.
        if (modelClass.isAssignableFrom(GalleryViewModel.class)) {
            return (T) new GalleryViewModel(repository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
