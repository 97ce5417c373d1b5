package ru.quavinia.android.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import ru.quavinia.android.utils.AppPreferences
import ru.quavinia.android.utils.LocationLiveData

class BillingViewModel(private val activity: Activity, private val context: Context,
                       private val billingRepository: WebBillingRepository,
                       private val preferences: AppPreferences) : ViewModel() {
    private val productsLiveData: MutableLiveData<List<ProductInfo>?>
    private val purchaseStateLiveData: MutableLiveData<BillingResult>
    private val locationLiveData: LiveData<LocationData>
    private var locationTimeoutLiveData: MutableLiveData<JsLoveApp.LocationTimeout>

    init {
        locationTimeoutLiveData = MutableLiveData()
        // Each posted timeout swaps in a new LocationLiveData built from that value; until one is
        // posted, locationLiveData emits nothing.
        locationLiveData = locationTimeoutLiveData.switchMap {
            LocationLiveData(activity, context, 1, locationTimeoutLiveData.value)
        }
        // Repository connections open here and close in onCleared, so they last as long as this
        // view model.
        billingRepository.startDataSourceConnections()
        productsLiveData = billingRepository.payInfoStatusLiveData
        purchaseStateLiveData = billingRepository.skuResponseLiveData
    }

    override fun onCleared() {
        super.onCleared()
        billingRepository.endDataSourceConnections()
    }

    fun getProductsLiveData(): MutableLiveData<List<ProductInfo>?> {
        return billingRepository.productListLiveData
    }

    fun getErrors(): LiveData<BillingResult?> {
        return billingRepository.consumablePurchaseLiveData
    }

    fun getPurchaseStateLiveData(): MutableLiveData<BillingResult?> {
        return billingRepository.purchaseResultLiveData
    }

    fun getLoadingState(): MutableLiveData<PurchasesResult?> {
        return billingRepository.nonConsumablePurchaseLiveData
    }

    fun isReady(): Boolean {
        return billingRepository.isConnected
    }

    /**
     * Uses the activity passed by the caller, not the one given to the constructor.
     */
    fun purchase(activity: Activity, sku: String, invoiceId: String) {
        billingRepository.launchBillingFlowForInapps(activity, sku, invoiceId)
    }

    fun subscribe(activity: Activity, sku: String, invoiceId: String) {
        billingRepository.launchBillingFlowForSubs2(activity, sku, invoiceId)
    }

    /**
     * Repeats the connection start already made during construction.
     */
    fun startConnection() {
        billingRepository.startDataSourceConnections()
    }

    fun queryProducts(skus: List<String?>) {
        billingRepository.querySkuDetailsAsync2(skus)
    }

    fun refresh() {
        billingRepository.refresh()
    }

    /**
     * Read from the repository on every access, not stored here.
     */
    val state: Int
        get() = billingRepository.lastStatusCode

    fun consumeProduct(productId: String) {
        billingRepository.consumePurchase2(productId)
    }
}
