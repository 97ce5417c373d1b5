package ru.quavinia.android.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.Injection;
import ru.quavinia.android.ui.BillingViewModel;

/**
 * Google Play billing implementation that forwards each call to a BillingViewModel scoped to the
 * activity.
 */
public class GooglePayInfoController extends PayInfoController  {

    private static final String TAG = GooglePayInfoController.class.toString();

    /**
     * These maps are never read or written in this class.
     */
    private Map purchaseMap = new HashMap<>();
    private Map skuMap = new HashMap<>();
    private Map detailMap = new HashMap<>();
    private BillingViewModel billingViewModel;

    public GooglePayInfoController(Activity activity) {
        super(activity);
        ViewModelProvider.Factory factory = Injection.createBillingViewModelFactory(activity);
        // The cast requires the activity to be a FragmentActivity, or construction throws
        // ClassCastException. The view model is shared through the activity's ViewModelStore, so
        // it outlives configuration changes.
        billingViewModel = (BillingViewModel) ViewModelProviders.of((FragmentActivity) activity, factory)
                .get(BillingViewModel.class);
    }

    /**
     * The JS bridge calls this to consume (acknowledge) the purchase of productSku.
     */
    @Override
    public void startPurchase(String productSku) {
        billingViewModel.consumeProduct(productSku);
    }

    @Override
    public int getConnectionState() {
        return billingViewModel.getState();
    }

    /**
     * Purchases from the purchase flow (the repository's consumablePurchaseLiveData).
     */
    @Override
    public LiveData<PurchaseInfo> getProductsLiveData() {
        return billingViewModel.getErrors();
    }

    /**
     * The repository's payInfoStatusLiveData.
     */
    @Override
    public LiveData<Status> getStatusLiveData() {
        return billingViewModel.getProductsLiveData();
    }

    /**
     * The repository's skuResponseLiveData.
     */
    @Override
    public LiveData<ResponseSkus> getSkusLiveData() {
        return billingViewModel.getPurchaseStateLiveData();
    }

    /**
     * Purchases restored by queryPurchases (the repository's nonConsumablePurchaseLiveData).
     */
    @Override
    public LiveData<PurchaseInfo> getErrorLiveData() {
        return billingViewModel.getLoadingState();
    }

    @Override
    public boolean isReady() {
        return billingViewModel.isReady();
    }

    /**
     * The JS bridge calls this for an in-app product (not premium): the in-app purchase flow,
     * with type as the invoice id.
     */
    @Override
    public void subscribe(String productId, String type) {
        // Passes the activity held by the base class, since the view model needs it to start the
        // purchase flow.
        billingViewModel.purchase(activity, productId, type);
    }

    /**
     * The JS bridge calls this for a premium product: the subscription purchase flow, with type
     * as the invoice id.
     */
    @Override
    public void restorePurchase(String productId, String type) {
        billingViewModel.subscribe(activity, productId, type);
    }

    /**
     * Results arrive through the view model, so activity results are ignored here.
     */
    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    @Override
    public void queryPurchases() {
        billingViewModel.refresh();
    }

    @Override
    public void querySkuDetails(List<String> productIds) {
        billingViewModel.queryProducts(productIds);
    }

    /**
     * The JS bridge calls this when billing is not ready, to connect again.
     */
    @Override
    public void disconnect() {
        billingViewModel.startConnection();
    }

}
