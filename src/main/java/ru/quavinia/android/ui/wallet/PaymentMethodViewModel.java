/*
 * Gives the wallet UI its payment methods and in-app coin products, and passes purchase actions on
 * to the billing repository. The billing connection opens in the constructor and closes in
 * onCleared, so it lives as long as the ViewModel. Payment methods load through a switchMap on
 * resetTrigger: nothing is fetched until clearTrigger sets a value, and each later call fetches
 * again.
 */
package ru.quavinia.android.ui.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.quavinia.android.repository.BillingRepository;
import ru.quavinia.android.repository.PayCashRepository;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.AugmentedSkuDetails;
import ru.quavinia.android.vo.PaymentMethod;
import ru.quavinia.android.vo.Resource;

class PaymentMethodViewModel extends ViewModel {
    /**
     * Only the firing of this trigger matters; its value is always null and the switchMap ignores
     * it.
     */
    private final MutableLiveData<Object> resetTrigger = new MutableLiveData<>();
    private final LiveData<Resource<List<PaymentMethod>>> result;

    private final BillingRepository billingRepository;

    PaymentMethodViewModel(PayCashRepository payCashRepository,
                           BillingRepository billingRepository,
                           AppPreferences preferences) {

        // Each time the trigger fires, switchMap drops the previous repository LiveData, so
        // observers see only the newest fetch.
        result = Transformations.switchMap(resetTrigger, search -> payCashRepository.getPaymentMethods());

        this.billingRepository = billingRepository;
        billingRepository.startDataSourceConnections();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        billingRepository.endConnection();
    }

    LiveData<BillingRepository.Status> getStatus() {
        return billingRepository.getStatusLiveData();
    }

    LiveData<List<AugmentedSkuDetails>> getSkuDetails() {
        return billingRepository.getSkuDetails2("coins");
    }

    LiveData<Resource<List<PaymentMethod>>> getResult() {
        return result;
    }

    public void connect(Context context) {
        billingRepository.logPurchaseError2(context);
    }

    void clearTrigger() {
        // setValue must be called on the main thread.
        resetTrigger.setValue(null);
    }

    void launchBillingFlow(Activity activity, AugmentedSkuDetails augmentedSkuDetails, Long amount) {
        billingRepository.launchBillingFlow2(activity, augmentedSkuDetails, amount);
    }

    void refreshPurchases() {
        billingRepository.queryPurchasesAsync();
    }

    void loadProducts(List<String> skuList) {
        billingRepository.querySkuDetailsAsync("inapp", "coins", skuList);
    }

    void scheduleTriggerReset() {
        // The no-argument Handler binds to the calling thread's looper, so this needs a thread
        // with a looper, normally the main thread, where clearTrigger then runs after 5 seconds.
        final Handler handler = new Handler();
        handler.postDelayed(this::clearTrigger, 5000L);
    }
}
