/*
 * Creates PaySympathyViewModel for ViewModelProvider from the PayRepository and SympathyRepository
 * given at construction. create accepts any requested class that PaySympathyViewModel can be
 * assigned to and throws IllegalArgumentException for any other class.
 */
package ru.quavinia.android.ui.sympathy.pay;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.PayRepository;
import ru.quavinia.android.repository.SympathyRepository;

public class PaySympathyViewModelFactory implements ViewModelProvider.Factory {

    private PayRepository payRepository;
    private SympathyRepository sympathyRepository;

    public PaySympathyViewModelFactory(PayRepository payRepository, SympathyRepository sympathyRepository) {
        this.payRepository = payRepository;
        this.sympathyRepository = sympathyRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom also accepts supertypes; a request for ViewModel.class, for example,
        // yields a PaySympathyViewModel.
        if (modelClass.isAssignableFrom(PaySympathyViewModel.class)) {
            return (T) new PaySympathyViewModel(payRepository, sympathyRepository);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }

}
