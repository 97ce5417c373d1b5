/*
 * Builds SubmitStageViewModel instances with the given service, which ViewModelProvider cannot do
 * through a no-argument constructor; any other requested class is rejected with
 * IllegalArgumentException.
 */
package ru.quavinia.android.ui.login_phased.models;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.api.MyLoveService;

public class SubmitStageFactory implements ViewModelProvider.Factory {
    MyLoveService service;

    public SubmitStageFactory(MyLoveService service) {
        this.service = service;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SubmitStageViewModel.class)) {
            return (T) new SubmitStageViewModel(service);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
