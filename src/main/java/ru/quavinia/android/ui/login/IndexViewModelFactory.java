/*
 * Supplies IndexViewModel instances built with the MyLoveService given to the constructor.
 */
package ru.quavinia.android.ui.login;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.api.MyLoveService;

public class IndexViewModelFactory implements ViewModelProvider.Factory {
    private final MyLoveService service;

    public IndexViewModelFactory(MyLoveService service) {
        this.service = service;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Any other model class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(IndexViewModel.class)) {
            return (T) new IndexViewModel(service);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
