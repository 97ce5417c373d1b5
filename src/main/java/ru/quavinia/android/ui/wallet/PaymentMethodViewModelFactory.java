/*
 * Builds PaymentMethodViewModel with the repositories and preferences given to its constructor, so
 * a ViewModelProvider can create it with those dependencies.
 */
package ru.quavinia.android.ui.wallet;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import ru.quavinia.android.repository.AbTestsRepository;
import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.utils.AppPreferences;

public class PaymentMethodViewModelFactory implements ViewModelProvider.Factory {
    private PayCashRepository payCashRepository;
    private BillingRepository billingRepository;
    private final AppPreferences preferences;

    public PaymentMethodViewModelFactory(
            PayCashRepository payCashRepository,
            AbTestsRepository abTestsRepository,
            BillingRepository billingRepository,
            AppPreferences preferences) {
        this.payCashRepository = payCashRepository;
        this.billingRepository = billingRepository;
        this.preferences = preferences;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        // A requested class that PaymentMethodViewModel can be assigned to gets one; any other
        // class is rejected with IllegalArgumentException.
        if (modelClass.isAssignableFrom(PaymentMethodViewModel.class)) {
            // The cast is unchecked but holds because of the assignability check above.
            return (T) new PaymentMethodViewModel(payCashRepository, billingRepository, preferences);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
