/*
 * Builds ConfirmationFormViewModel instances for a ViewModelProvider, passing on the registration
 * repository, the geo repository and the context given to the constructor.
 */
package ru.quavinia.android.ui.login;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.InfoGeoRepository;
import ru.quavinia.android.repository.RegistrationRepository;

public class ConfirmationFormViewModelFactory implements ViewModelProvider.Factory {
    private final RegistrationRepository registrationRepository;
    private final InfoGeoRepository geoRepository;
    private final Context context;

    public ConfirmationFormViewModelFactory(RegistrationRepository registrationRepository, InfoGeoRepository geoRepository,
                                            Context context) {
        this.registrationRepository = registrationRepository;
        this.geoRepository = geoRepository;
        this.context = context;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts a request for a supertype of ConfirmationFormViewModel.
        // Any other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(ConfirmationFormViewModel.class)) {
            return (T) new ConfirmationFormViewModel(registrationRepository, geoRepository, context);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
