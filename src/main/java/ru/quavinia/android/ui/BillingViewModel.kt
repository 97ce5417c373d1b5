/*
 * Gives the UI LiveData views of a WebBillingRepository's billing state and forwards purchase,
 * subscription, query, refresh and consume calls to it. Construction starts the repository's data
 * source connections and captures its status and SKU LiveData, and onCleared ends those
 * connections. The other getters fetch the repository's LiveData on each call and pass it straight
 * through. A separate location stream is built with switchMap from locationTimeoutLiveData.
 */
package ru.quavinia.android.ui

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import ru.quavinia.android.repository.PayInfoController
import ru.quavinia.android.repository.ResponseSkus
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.LocationLiveData
import ru.quavinia.android.vo.GpsStatus

class BillingViewModel(private val activity: Activity, private val context: Context,
                       private val billingRepository: WebBillingRepository,
                       private val preferences: AppPreferences) : ViewModel() {
    // The repository's payInfoStatusLiveData and skuResponseLiveData.
    private val productsLiveData: MutableLiveData<PayInfoController.Status>
    private val purchaseStateLiveData: MutableLiveData<ResponseSkus>
    private val locationLiveData: LiveData<Pair<GpsStatus, Location>>
    private var locationTimeoutLiveData: MutableLiveData<JsLoveApp.LocationTimeout>

    init {
        locationTimeoutLiveData = MutableLiveData()
        // Each posted timeout swaps in a new LocationLiveData built from that value; until one is
        // posted, locationLiveData emits nothing.
        // Transformations.switchMap is what the livedata-ktx extension switchMap calls.
        locationLiveData = Transformations.switchMap(locationTimeoutLiveData) {
            // This reads the source's current value instead of the lambda argument.
            LocationLiveData(activity, context, 1, locationTimeoutLiveData.value)
        }
        // Paired with endDataSourceConnections in onCleared; startConnection issues the same call
        // again on demand.
        billingRepository.startDataSourceConnections()
        productsLiveData = billingRepository.getPayInfoStatusLiveData()
        purchaseStateLiveData = billingRepository.getSkuResponseLiveData()
    }

    override fun onCleared() {
        super.onCleared()
        billingRepository.endDataSourceConnections()
    }

    /**
     * Billing status updates (the repository's payInfoStatusLiveData).
     */
    fun getProductsLiveData(): MutableLiveData<PayInfoController.Status> {
        return productsLiveData
    }

    /**
     * Purchases from the purchase flow (the repository's consumablePurchaseLiveData).
     */
    fun getErrors(): LiveData<PayInfoController.PurchaseInfo> {
        return billingRepository.getConsumablePurchaseLiveData()
    }

    /**
     * The SKU list with prices (the repository's skuResponseLiveData).
     */
    fun getPurchaseStateLiveData(): MutableLiveData<ResponseSkus> {
        return purchaseStateLiveData
    }

    /**
     * Purchases restored by queryPurchases (the repository's nonConsumablePurchaseLiveData).
     */
    fun getLoadingState(): MutableLiveData<PayInfoController.PurchaseInfo> {
        return billingRepository.getNonConsumablePurchaseLiveData()
    }

    /**
     * Reports the repository's current connection flag; purchase, query and consume calls are
     * forwarded whether or not it is true.
     */
    fun isReady(): Boolean {
        return billingRepository.isConnected()
    }

    /**
     * purchase launches the in-app flow and subscribe launches the subscription flow; both use the
     * Activity passed in, not the one this view model holds.
     */
    fun purchase(activity: Activity, sku: String, invoiceId: String) {
        billingRepository.launchBillingFlowForInapps(activity, sku, invoiceId)
    }

    fun subscribe(activity: Activity, sku: String, invoiceId: String) {
        billingRepository.launchBillingFlowForSubs2(activity, sku, invoiceId)
    }

    fun startConnection() {
        billingRepository.startDataSourceConnections()
    }

    fun queryProducts(skus: MutableList<String>) {
        billingRepository.querySkuDetailsAsync2(skus)
    }

    fun refresh() {
        billingRepository.queryPurchasesAsync()
    }

    /**
     * Read from the repository on every access; nothing is cached here.
     */
    val state: Int
        get() = billingRepository.getLastStatusCode()

    fun consumeProduct(productId: String) {
        billingRepository.consumePurchase2(productId)
    }
}
