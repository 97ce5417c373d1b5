package ru.quavinia.android.repository

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.quavinia.android.AppExecutors
import ru.quavinia.android.api.CommandResponse
import ru.quavinia.android.api.MyLoveService
import ru.quavinia.android.database.MyLoveDatabase
import ru.quavinia.android.firebase.AnalyticsUtils
import ru.quavinia.android.firebase.Param
import ru.quavinia.android.vo.AugmentedSkuDetails
import ru.quavinia.android.vo.SimpleResult
import ru.quavinia.android.vo.SkuInvoice

class BillingRepository private constructor(
    private val application: Application,
    private val service: MyLoveService,
    private val db: MyLoveDatabase,
    private val executors: AppExecutors
) : PurchasesUpdatedListener, BillingClientStateListener {

    val tag: String = BillingRepository.javaClass.toString()

    companion object {

        @Volatile
        private var instance: BillingRepository? = null

        fun getInstance(
            application: Application,
            api: MyLoveService,
            db: MyLoveDatabase,
            executors: AppExecutors
        ): BillingRepository {

            return instance ?: synchronized(this) {
                instance ?: BillingRepository(application, api, db, executors)
                    .also { instance = it }
            }
        }
    }

    private object AppSku {
        private val coinSkus =
            listOf("coins_100_1", "coins_200", "coins_300", "coins_500", "coins_1000_1", "coins_5000", "coins_10000")
        private val gallerySkus = listOf("gallery_1", "gallery_2", "gallery_3", "gallery_5", "gallery_10")
        private val vipSkus = listOf("vip_7", "vip_25", "vip_50", "vip_100")
        private val upSkus = listOf("up_1", "up_2", "up_3", "up_5", "up_10")
        private val surpriseSkus = listOf("surprise_100", "surprise_300", "surprise_500", "surprise_1000")
        val allSkus = coinSkus + gallerySkus + vipSkus + upSkus + surpriseSkus
    }

    class Status(
        val state: State,
        val message: String? = null,
        val purchase: Purchase? = null,
        val skuDetails: SkuDetails? = null
    )

    enum class State {
        DISCONNECTED,
        READY,
        PROCESSING,
        USER_CANCELED,
        SUCCESS,
        ERROR,
        UNAVAILABLE,
        NETWORK_ERROR,
        ITEM_UNAVAILABLE,
        LAUNCH_BILLING_FLOW_ERROR
    }

    private var billingInitStatusError: Status? = null

    val statusLiveData = MutableLiveData<Status>()
    private var skuDetails: SkuDetails? = null
    lateinit var playStoreBillingClient: BillingClient

    fun getSkuDetails2(type: String): LiveData<List<AugmentedSkuDetails>> =
        db.skuDetailsDao().getSkuDetails(type)

    fun setSkuDetails(sku: SkuDetails?) {
        this.skuDetails = sku
    }

    fun startDataSourceConnections() {
        statusLiveData.value = Status(State.DISCONNECTED)
        Log.d("BillingRepository", "startDataSourceConnections")
        initBillingClient()
    }

    fun endConnection() {
        playStoreBillingClient.b()
        Log.d("BillingRepository", "startDataSourceConnections")
    }

    fun queryPurchasesAsync() {
        Log.d("BillingRepository", "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()
        val result = playStoreBillingClient.g("inapp")
        Log.d("BillingRepository", "queryPurchasesAsync INAPP results: ${result?.a()?.size}")
        result?.a()?.let { purchasesResult.addAll(it) }
        if (isSubscriptionSupported()) {
            val resultSubs = playStoreBillingClient.g("subs")
            resultSubs?.a()?.let { purchasesResult.addAll(it) }
            Log.d("BillingRepository", "queryPurchasesAsync SUBS results: ${resultSubs?.a()?.size}")
        }
        processPurchases(purchasesResult)
    }

    override fun c() {
        Log.d("BillingRepository", "onBillingServiceDisconnected")
        statusLiveData.postValue(Status(State.DISCONNECTED))
        connectToPlayBillingService()
    }

    fun querySkuDetailsAsync(
        skuType: String,
        type: String,
        skuList: List<String>
    ) {
        val params = SkuDetailsParams.c()
            .b(skuList)
            .c(skuType)
            .a()
        Log.d("BillingRepository", "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.h(params) { billingResult, skuDetails ->
            if (billingResult.b() != 0) {
                Log.e("BillingRepository", billingResult.a())
            } else skuDetails?.let { list ->
                list.forEach { skuDetailItem ->
                    executors.diskIO().execute {
                        db.skuDetailsDao()
                            .insertSkuDetails(skuDetailItem, type)
                    }
                }
            }
        }
    }

    override fun a(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(tag, "---------> onPurchasesUpdated: ${billingResult.a()}")
        when (billingResult.b()) {
            0 -> { // OK
                Log.i(tag, "-----------> #1")
                purchases?.apply { processPurchases(this.toSet()) }
            }

            1 -> { // USER_CANCELED
                Log.i(tag, "-----------> #3")
                statusLiveData.postValue(
                    Status(
                        State.USER_CANCELED,
                        billingResult.a()
                    )
                )
            }

            -1 -> { // SERVICE_DISCONNECTED
                Log.i(tag, "-----------> #4")
                AnalyticsUtils.trackEvent("billing_problem", Param.of("description", "gp disconnected"))
                statusLiveData.postValue(
                    Status(
                        State.DISCONNECTED
                    )
                )
                connectToPlayBillingService()
            }

            4 -> { // ITEM_UNAVAILABLE
                Log.e(tag, "-----------> ITEM_UNAVAILABLE #5 msg = " + billingResult.a())
                statusLiveData.postValue(
                    Status(
                        State.ITEM_UNAVAILABLE,
                        skuDetails = skuDetails
                    )
                )
            }

            7 -> { // ITEM_ALREADY_OWNED
                Log.i(tag, "-----------> #2")
                Log.d("BillingRepository", billingResult.a())
                statusLiveData.postValue(Status(State.ERROR))
                queryPurchasesAsync()
                AnalyticsUtils.trackEvent("consume_purchase", Param.of("method", "already_owned"))
            }

            else -> {
                Log.i(tag, "-----------> #6")
                AnalyticsUtils.trackEvent("billing_problem")
                statusLiveData.postValue(Status(State.ERROR))
                Log.i("BillingRepository", billingResult.a())
            }
        }
    }

    override fun b(billingResult: BillingResult) {
        if (billingResult.b() == 0) {
            Log.d("BillingRepository", "onBillingSetupFinished successfully")
            statusLiveData.value = Status(State.READY)
            queryPurchasesAsync()
        } else when (billingResult.b()) {
            3 -> { // BILLING_UNAVAILABLE
                Log.e(tag, "-----------> #1 gp_unavailable")
                billingInitStatusError = Status(State.UNAVAILABLE, billingResult.a())
            }
            else -> {
                Log.e("BillingRepository", "-----------> onBillingSetupFinished(): not set! msg = " + billingResult.a())
                statusLiveData.postValue(Status(State.ERROR, billingResult.a()))
            }
        }
    }

    // Always returns null; the result is not used.
    private fun resolveSkuInternal(
        productId: String
    ): String? {
        return null
    }

    /**
     * Stores the valid purchased items and hands the consumable ones over for approval.
     *
     * @param purchases the updated purchases.
     */
    private fun processPurchases(purchases: Set<Purchase>) {
        if (purchases.isEmpty()) {
            return
        }
        executors.diskIO().execute {
            Log.d("BillingRepository", "processPurchases called")
            val newBatch = HashSet<Purchase>(purchases.size)
            Log.d("BillingRepository", "processPurchases newBatch content $purchases")
            for (purchase in purchases) {
                when (purchase.d()) {
                    1 -> { // PURCHASED
                        if (isPurchaseValid(purchase)) {
                            // Purchase is ok, process it.
                            newBatch.add(purchase)
                        }
                    }
                    2 -> { // PENDING
                        Log.d(
                            "BillingRepository",
                            "Received a pending purchase of SKU: ${purchase.g()}"
                        )
                    }
                }
            }
            val (consumables, nonConsumables) =
                newBatch.partition {
                    AppSku.allSkus.contains(it.g())
                }
            Log.d("BillingRepository", "processPurchases consumables content $consumables")
            Log.d("BillingRepository", "processPurchases non-consumables content $nonConsumables")

            val purchaseDao = db.purchaseDao()
            Log.d("BillingRepository", "processPurchases purchases in the lcl db ${purchaseDao.getAll().size}")

            db.purchaseDao().insertPurchases(*newBatch.toTypedArray())
            handleConsumablePurchasesAsync(consumables)
        }
    }

    /**
     * Sends each consumable purchase to the server for approval.
     */
    private fun handleConsumablePurchasesAsync(consumables: List<Purchase>) {
        Log.d("BillingRepository", "handleConsumablePurchasesAsync called")
        consumables.forEach { purchase ->
            approvePurchase(purchase)
        }
    }

    private fun approvePurchase(purchase: Purchase) {
        val invoiceId = db.skuInvoiceDao().getInvoiceBySku(purchase.g())?.invoiceId
        invoiceId?.let {
            statusLiveData.postValue(Status(State.PROCESSING))
            val skuDetails = db.skuDetailsDao().getSkuDetailsBySku(purchase.g()).originalJson
            val sku = SkuDetails(skuDetails!!)
            val purchaseAmount = sku.d() / 1000000.0
            val purchaseCurrency = sku.e()
            Log.d(
                "BillingRepository",
                " --------------- > purchase.skuId = ${purchase.g()} | sku.price = $purchaseAmount | sku.currency = $purchaseCurrency"
            )
            service.approvePurchase(
                invoiceId = it,
                id = purchase.c(),
                orderId = purchase.f(),
                amount = purchaseAmount,
                currency = purchaseCurrency
            ).X0(object : Callback<CommandResponse<SimpleResult>> {
                override fun a(
                    call: Call<CommandResponse<SimpleResult>>,
                    response: Response<CommandResponse<SimpleResult>>
                ) {
                    if (response.a() != null && response.e()) {
                        val data = response.a()?.data
                        val error = response.a()?.error
                        if (data == null) {
                            if (error != null) {
                                if (error.message != null && error.message?.contains("duplicated orderId") == true) {
                                    // The order is already known to the server, so it can be consumed.
                                    AnalyticsUtils.trackEvent("consume_purchase", Param.of("method", "duplicated_order"))
                                    tryConsumePurchase(it, purchase)
                                    return
                                }
                                FirebaseCrashlytics.a().c("6 )BillingRepository: " + error.message)
                                FirebaseCrashlytics.a().d(Throwable())
                                statusLiveData.value = Status(State.ERROR, error.message)
                            }
                            return
                        }
                        if (!data.result) {
                            val errorMessage = String.format("Approve purchase result is false. Order ID: %s", purchase.b())
                            FirebaseCrashlytics.a().c("6 ) BillingRepository: $errorMessage")
                            FirebaseCrashlytics.a().d(Throwable())
                            statusLiveData.value = Status(State.ERROR, errorMessage)
                            return
                        }
                        AnalyticsUtils.trackEvent("consume_purchase", Param.of("method", "normal"))
                        AnalyticsUtils.trackEvent("in_app_${sku.f()}")
                        tryConsumePurchase(it, purchase)
                    }
                }

                override fun b(call: Call<CommandResponse<SimpleResult>>, t: Throwable) {
                    FirebaseCrashlytics.a().c(String.format("3 ) BillingRepository: Purchase approve retrofit error: %s", t.localizedMessage))
                    FirebaseCrashlytics.a().d(t)
                    statusLiveData.value = Status(State.NETWORK_ERROR, t.message)
                }
            })
        } ?: kotlin.run {
            AnalyticsUtils.trackEvent("purchase_failure", Param.of("method", "invoice_not_found"))
            statusLiveData.postValue(Status(State.ERROR, "Invoice not found"))
        }
    }

    private fun tryConsumePurchase(invoiceId: Long, purchase: Purchase) {
        Log.d("BillingRepository", "tryConsumePurchase foreach it is $purchase")
        val params = ConsumeParams.b()
            .b(purchase.e())
            .a()

        playStoreBillingClient.a(params) { billingResult, _ ->
            if (billingResult.b() == 0) {
                recordPurchase(purchase)
                statusLiveData.value = Status(State.SUCCESS, purchase = purchase)
            } else {
                AnalyticsUtils.trackEvent("purchase_failure")
                Log.w("BillingRepository", billingResult.a())
                statusLiveData.value = Status(State.ERROR, billingResult.a())
            }
        }
    }

    /**
     * Purchases are not verified locally; every purchase is accepted.
     */
    private fun isPurchaseValid(purchase: Purchase): Boolean {
        return true
    }

    private fun recordPurchase(purchase: Purchase) {
        AnalyticsUtils.trackEvent(
            "ecommerce_purchase",
            Param.of("transaction_id", purchase.a())
        )
        executors.diskIO().execute {
            db.purchaseDao().deleteByPurchase(purchase)
        }
    }

    fun launchBillingFlow2(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails, invoiceId: Long) {
        launchBillingFlow(activity, SkuDetails(augmentedSkuDetails.originalJson.toString()), invoiceId)
    }

    fun logPurchaseError(context: Context) {
        Log.d(tag, "--------------> logPurchaseError() billingInitStatusError = $billingInitStatusError")
        billingInitStatusError?.let { AnalyticsUtils.onBillingUnavailable(context, it.message) }
    }

    private fun isSubscriptionSupported(): Boolean {
        val billingResult = playStoreBillingClient.c("subscriptions")
        var succeeded = false
        when (billingResult.b()) {
            0 -> { // OK
                succeeded = true
            }

            -1 -> { // SERVICE_DISCONNECTED
                connectToPlayBillingService()
                succeeded = false
            }

            else -> {
                Log.w("BillingRepository", "isSubscriptionSupported() error: ${billingResult.a()}")
            }
        }
        return succeeded
    }

    private fun connectToPlayBillingService(): Boolean {
        Log.d("BillingRepository", "connectToPlayBillingService")
        if (!playStoreBillingClient.d()) {
            playStoreBillingClient.i(this)
            return true
        }
        return false
    }

    private fun initBillingClient() {
        playStoreBillingClient = BillingClient.f(application.applicationContext)
            .b()
            .c(this)
            .a()
        connectToPlayBillingService()
    }

    fun launchBillingFlow(
        activity: Activity,
        skuDetails: SkuDetails,
        invoiceId: Long
    ) {
        executors.diskIO().execute {
            db.skuInvoiceDao().insertInvoice(
                SkuInvoice(skuDetails.f(), invoiceId)
            )
            setSkuDetails(skuDetails)
            resolveSkuInternal(skuDetails.f())
            val params = BillingFlowParams
                .e()
                .b(skuDetails)
                .a()
            val billingFlowResult = playStoreBillingClient.e(activity, params)
            Log.d(
                tag,
                "---------> launchBillingFlow() billingResult: ${billingFlowResult.a()} | responseCode = ${billingFlowResult.b()}"
            )
            if (billingFlowResult.b() != 0) {
                statusLiveData.postValue(Status(State.LAUNCH_BILLING_FLOW_ERROR))
            }
        }
    }

}
