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

    @Override
    public void startPurchase(String productSku) {
        billingViewModel.startPurchase(productSku);
    }

    @Override
    public int getConnectionState() {
        return billingViewModel.getConnectionState();
    }

    @Override
    public LiveData getProductsLiveData() {
        return billingViewModel.getProductsLiveData();
    }

    @Override
    public LiveData getStatusLiveData() {
        return billingViewModel.getStatusLiveData();
    }

    @Override
    public LiveData getSkusLiveData() {
        return billingViewModel.getSkusLiveData();
    }

    @Override
    public LiveData getErrorLiveData() {
        return billingViewModel.getErrorLiveData();
    }

    @Override
    public boolean isReady() {
        return billingViewModel.isReady();
    }

    @Override
    public void subscribe(String productId, String type) {
        // Passes the activity held by the base class, since the view model needs it to start the
        // purchase flow.
        billingViewModel.subscribe(activity, productId, type);
    }

    @Override
    public void restorePurchase(String productId, String type) {
        billingViewModel.restorePurchase(activity, productId, type);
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
        billingViewModel.queryPurchases();
    }

    @Override
    public void querySkuDetails(List<String> productIds) {
        billingViewModel.querySkuDetails(productIds);
    }

    @Override
    public void disconnect() {
        billingViewModel.disconnect();
    }

}
