/*
 * Connects to Google Play Billing, caches product details in the local database and carries each
 * purchase through server approval and consumption, reporting progress through statusLiveData.
 * startDataSourceConnections must run first: it builds the billing client and connects, and a
 * successful setup starts a purchase query. launchBillingFlow records which invoice a SKU belongs
 * to before it opens the purchase screen. Purchases then arrive through onPurchasesUpdated or
 * queryPurchasesAsync and pass through processPurchases on the disk executor, where consumable
 * ones go to the server for approval and are then consumed. The billing client, the database and
 * statusLiveData are shared by billing callbacks, Retrofit callbacks and disk tasks.
 */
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

/**
 * One instance per process, obtained through getInstance; it is itself the purchases listener and
 * the connection listener of the billing client it builds.
 */
class BillingRepository private constructor(
    private val application: Application,
    private val service: MyLoveService,
    private val db: MyLoveDatabase,
    private val executors: AppExecutors
) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Log tag used by the purchase-update and flow logs; most other logs use the literal
     * "BillingRepository" instead.
     */
    val tag: String = BillingRepository.javaClass.toString()

    companion object {

        // Volatile so that a thread reading instance outside the lock sees a fully built object.
        @Volatile
        private var instance: BillingRepository? = null

        fun getInstance(
            application: Application,
            api: MyLoveService,
            db: MyLoveDatabase,
            executors: AppExecutors
        ): BillingRepository {

            // Double-checked locking: the fast path returns an existing instance without locking,
            // and the second check inside the lock stops two racing callers from each building
            // one. Arguments passed after the first call are ignored.
            return instance ?: synchronized(this) {
                instance ?: BillingRepository(application, api, db, executors)
                    .also { instance = it }
            }
        }
    }

    /**
     * Any purchased SKU in allSkus is treated as consumable by processPurchases, so it is approved
     * by the server and consumed. A SKU missing from these lists is stored locally but never
     * approved or consumed.
     */
    private object AppSku {
        private val coinSkus =
            listOf("coins_100_1", "coins_200", "coins_300", "coins_500", "coins_1000_1", "coins_5000", "coins_10000")
        private val gallerySkus = listOf("gallery_1", "gallery_2", "gallery_3", "gallery_5", "gallery_10")
        private val vipSkus = listOf("vip_7", "vip_25", "vip_50", "vip_100")
        private val upSkus = listOf("up_1", "up_2", "up_3", "up_5", "up_10")
        private val surpriseSkus = listOf("surprise_100", "surprise_300", "surprise_500", "surprise_1000")
        val allSkus = coinSkus + gallerySkus + vipSkus + upSkus + surpriseSkus
    }

    /**
     * Snapshot posted to statusLiveData; purchase is set only on SUCCESS and skuDetails only on
     * ITEM_UNAVAILABLE.
     */
    class Status(
        val status: State,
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

    /**
     * Set only when setup reports BILLING_UNAVAILABLE, and read later by logPurchaseError2. In
     * that case statusLiveData is not updated and keeps the DISCONNECTED posted at start.
     */
    private var billingInitStatusError: Status? = null

    val statusLiveData = MutableLiveData<Status>()
    /**
     * The SKU of the flow most recently launched, kept so that an ITEM_UNAVAILABLE update can
     * report which product failed.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Assigned only in initBillingClient, so every method that touches it, including
     * endConnection, throws if startDataSourceConnections has not run.
     */
    lateinit var playStoreBillingClient: BillingClient

    /**
     * Reads the rows that querySkuDetailsAsync stored under the same app-side type.
     */
    fun getSkuDetails2(type: String): LiveData<List<AugmentedSkuDetails>> =
        db.skuDetailsDao().getByType(type)

    fun setSkuDetails(sku: SkuDetails?) {
        this.skuDetails = sku
    }

    /**
     * Uses value rather than postValue, so it must be called on the main thread.
     */
    fun startDataSourceConnections() {
        statusLiveData.value = Status(State.DISCONNECTED)
        Log.d("BillingRepository", "startDataSourceConnections")
        initBillingClient()
    }

    fun endConnection() {
        playStoreBillingClient.endConnection()
        Log.d("BillingRepository", "startDataSourceConnections")
    }

    /**
     * Starts two independent asynchronous queries; each result set is processed on its own, so one
     * may finish before the other. The subscription query is skipped when support cannot be
     * confirmed.
     */
    fun queryPurchasesAsync() {
        Log.d("BillingRepository", "queryPurchasesAsync called")
        playStoreBillingClient.queryPurchasesAsync("inapp") { _, result ->
            Log.d("BillingRepository", "queryPurchasesAsync INAPP results: ${result.size}")
            processPurchases(result.toSet())
        }
        if (isSubscriptionSupported()) {
            playStoreBillingClient.queryPurchasesAsync("subs") { _, resultSubs ->
                Log.d("BillingRepository", "queryPurchasesAsync SUBS results: ${resultSubs.size}")
                processPurchases(resultSubs.toSet())
            }
        }
    }

    /**
     * Posts DISCONNECTED and reconnects at once; the billing client calls back here again if that
     * attempt also drops.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("BillingRepository", "onBillingServiceDisconnected")
        statusLiveData.postValue(Status(State.DISCONNECTED))
        connectToPlayBillingService()
    }

    /**
     * skuType is the billing product type passed to Play, while type is the app's own category
     * stored with each row, which getSkuDetails2 filters on.
     */
    fun querySkuDetailsAsync(
        skuType: String,
        type: String,
        skuList: List<String>
    ) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        Log.d("BillingRepository", "querySkuDetailsAsync for $skuType")
        // On a non-zero response code only the debug message is logged and nothing is stored. On
        // success each detail is written in its own disk task, so rows may land in any order.
        playStoreBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetails ->
            if (billingResult.responseCode != 0) {
                Log.e("BillingRepository", billingResult.debugMessage)
            } else skuDetails?.let { list ->
                list.forEach { skuDetailItem ->
                    executors.diskIO.execute {
                        db.skuDetailsDao()
                            .insertDetails(skuDetailItem, type)
                    }
                }
            }
        }
    }

    /**
     * Runs after a purchase flow ends. Only an OK result carries purchases to process; every other
     * code is turned into a status.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(tag, "---------> onPurchasesUpdated: ${billingResult.debugMessage}")
        when (billingResult.responseCode) {
            0 -> { // OK
                Log.i(tag, "-----------> #1")
                // A null list is skipped, and an empty one is dropped by processPurchases.
                purchases?.apply { processPurchases(this.toSet()) }
            }

            1 -> { // USER_CANCELED
                Log.i(tag, "-----------> #3")
                statusLiveData.postValue(
                    Status(
                        State.USER_CANCELED,
                        billingResult.debugMessage
                    )
                )
            }

            -1 -> { // SERVICE_DISCONNECTED
                Log.i(tag, "-----------> #4")
                AnalyticsUtils.trackEvent("billing_problem", Param.create("description", "gp disconnected"))
                statusLiveData.postValue(
                    Status(
                        State.DISCONNECTED
                    )
                )
                connectToPlayBillingService()
            }

            4 -> { // ITEM_UNAVAILABLE
                Log.e(tag, "-----------> ITEM_UNAVAILABLE #5 msg = " + billingResult.debugMessage)
                // Carries the SkuDetails saved by the last launchBillingFlow so the UI can tell
                // which product was unavailable.
                statusLiveData.postValue(
                    Status(
                        State.ITEM_UNAVAILABLE,
                        skuDetails = skuDetails
                    )
                )
            }

            7 -> { // ITEM_ALREADY_OWNED
                Log.i(tag, "-----------> #2")
                Log.d("BillingRepository", billingResult.debugMessage)
                // The item is owned but not yet consumed, so a purchase query is run again to send
                // it through approval and consumption.
                statusLiveData.postValue(Status(State.ERROR))
                queryPurchasesAsync()
                AnalyticsUtils.trackEvent("consume_purchase", Param.create("method", "already_owned"))
            }

            else -> {
                Log.i(tag, "-----------> #6")
                AnalyticsUtils.trackEvent("billing_problem")
                statusLiveData.postValue(Status(State.ERROR))
                Log.i("BillingRepository", billingResult.debugMessage)
            }
        }
    }

    /**
     * On success the purchase query catches purchases that were made but not finished in an
     * earlier session.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            Log.d("BillingRepository", "onBillingSetupFinished successfully")
            statusLiveData.value = Status(State.READY)
            queryPurchasesAsync()
        } else when (billingResult.responseCode) {
            // No status is posted here; the message waits in billingInitStatusError until
            // logPurchaseError2 reports it.
            3 -> { // BILLING_UNAVAILABLE
                Log.e(tag, "-----------> #1 gp_unavailable")
                billingInitStatusError = Status(State.UNAVAILABLE, billingResult.debugMessage)
            }
            else -> {
                Log.e("BillingRepository", "-----------> onBillingSetupFinished(): not set! msg = " + billingResult.debugMessage)
                statusLiveData.postValue(Status(State.ERROR, billingResult.debugMessage))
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
        // Returns before any disk work, so an empty result changes no state and posts no status.
        if (purchases.isEmpty()) {
            return
        }
        // Runs on the disk executor because the DAO calls below and in approvePurchase are
        // synchronous database calls.
        executors.diskIO.execute {
            Log.d("BillingRepository", "processPurchases called")
            val newBatch = HashSet<Purchase>(purchases.size)
            Log.d("BillingRepository", "processPurchases newBatch content $purchases")
            for (purchase in purchases) {
                // Only purchased items enter the batch; pending ones are logged and picked up
                // again by a later query once they complete, and other states are dropped.
                when (purchase.purchaseState) {
                    1 -> { // PURCHASED
                        if (isPurchaseValid(purchase)) {
                            // Purchase is ok, process it.
                            newBatch.add(purchase)
                        }
                    }
                    2 -> { // PENDING
                        Log.d(
                            "BillingRepository",
                            "Received a pending purchase of SKU: ${purchase.products[0]}"
                        )
                    }
                }
            }
            // For example, a "coins_500" purchase goes to consumables, while a SKU missing from
            // AppSku goes to nonConsumables.
            val (consumables, nonConsumables) =
                newBatch.partition {
                    AppSku.allSkus.contains(it.products[0])
                }
            Log.d("BillingRepository", "processPurchases consumables content $consumables")
            Log.d("BillingRepository", "processPurchases non-consumables content $nonConsumables")

            val purchaseDao = db.purchaseDao()
            Log.d("BillingRepository", "processPurchases purchases in the lcl db ${purchaseDao.getAll().size}")

            // Both groups are stored; recordPurchase deletes a row only after consumption
            // succeeds, so non-consumables stay in the table.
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

    /**
     * Called on the disk thread, so its DAO reads can block. The invoice id comes from the
     * SkuInvoice row saved by launchBillingFlow for the same SKU; without it the purchase is
     * reported as "Invoice not found" and left unconsumed.
     */
    private fun approvePurchase(purchase: Purchase) {
        val invoiceId = db.skuInvoiceDao().getBySku(purchase.products[0])?.invoiceId
        invoiceId?.let {
            statusLiveData.postValue(Status(State.PROCESSING))
            // Needs the details row stored by querySkuDetailsAsync for this SKU to rebuild the
            // price.
            val skuDetails = db.skuDetailsDao().getBySku(purchase.products[0]).originalJson
            val sku = SkuDetails(skuDetails!!)
            // Converts micros to units, so for example 99000000 micros becomes 99.0.
            val purchaseAmount = sku.priceAmountMicros / 1000000.0
            val purchaseCurrency = sku.priceCurrencyCode
            Log.d(
                "BillingRepository",
                " --------------- > purchase.skuId = ${purchase.products[0]} | sku.price = $purchaseAmount | sku.currency = $purchaseCurrency"
            )
            service.payCashAndroidInvoice(
                it,
                purchase.originalJson,
                purchase.signature,
                purchaseAmount,
                purchaseCurrency
            ).enqueue(object : Callback<CommandResponse<SimpleResult>> {
                // Retrofit delivers this on the main thread on Android, which is why value is set
                // directly below.
                override fun onResponse(
                    call: Call<CommandResponse<SimpleResult>>,
                    response: Response<CommandResponse<SimpleResult>>
                ) {
                    if (response.body() != null && response.isSuccessful) {
                        val data = response.body()?.data
                        val error = response.body()?.error
                        if (data == null) {
                            if (error != null) {
                                // The server already holds this order, as when a purchase is found
                                // again after approval but before consumption, so it is consumed
                                // instead of reported as an error.
                                if (error.message != null && error.message?.contains("duplicated orderId") == true) {
                                    // The order is already known to the server, so it can be consumed.
                                    AnalyticsUtils.trackEvent("consume_purchase", Param.create("method", "duplicated_order"))
                                    tryConsumePurchase(it, purchase)
                                    return
                                }
                                FirebaseCrashlytics.getInstance().log("6 )BillingRepository: " + error.message)
                                FirebaseCrashlytics.getInstance().recordException(Throwable())
                                statusLiveData.value = Status(State.ERROR, error.message)
                            }
                            return
                        }
                        // A null result counts as a failure, just like false.
                        if (data.result != true) {
                            val errorMessage = String.format("Approve purchase result is false. Order ID: %s", purchase.orderId)
                            FirebaseCrashlytics.getInstance().log("6 ) BillingRepository: $errorMessage")
                            FirebaseCrashlytics.getInstance().recordException(Throwable())
                            statusLiveData.value = Status(State.ERROR, errorMessage)
                            return
                        }
                        AnalyticsUtils.trackEvent("consume_purchase", Param.create("method", "normal"))
                        AnalyticsUtils.trackEvent("in_app_${sku.sku}")
                        // Consumption comes only after the server confirms, so a purchase that
                        // fails approval stays owned and a later purchase query will offer it
                        // again.
                        tryConsumePurchase(it, purchase)
                    }
                }

                // Network failures post NETWORK_ERROR and leave the purchase unconsumed, so it is
                // retried the next time purchases are queried.
                override fun onFailure(call: Call<CommandResponse<SimpleResult>>, t: Throwable) {
                    FirebaseCrashlytics.getInstance().log(String.format("3 ) BillingRepository: Purchase approve retrofit error: %s", t.localizedMessage))
                    FirebaseCrashlytics.getInstance().recordException(t)
                    statusLiveData.value = Status(State.NETWORK_ERROR, t.message)
                }
            })
        } ?: kotlin.run {
            AnalyticsUtils.trackEvent("purchase_failure", Param.create("method", "invoice_not_found"))
            statusLiveData.postValue(Status(State.ERROR, "Invoice not found"))
        }
    }

    /**
     * Consuming makes the SKU purchasable again. The result is delivered on the main thread, which
     * allows value to be set directly.
     */
    private fun tryConsumePurchase(invoiceId: Long, purchase: Purchase) {
        Log.d("BillingRepository", "tryConsumePurchase foreach it is $purchase")
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        playStoreBillingClient.consumeAsync(params) { billingResult, _ ->
            if (billingResult.responseCode == 0) {
                // The local row is removed only after consumption succeeds, so a purchase that is
                // still unconsumed remains in the database.
                recordPurchase(purchase)
                statusLiveData.value = Status(State.SUCCESS, purchase = purchase)
            } else {
                AnalyticsUtils.trackEvent("purchase_failure")
                Log.w("BillingRepository", billingResult.debugMessage)
                statusLiveData.value = Status(State.ERROR, billingResult.debugMessage)
            }
        }
    }

    /**
     * Purchases are not verified locally; every purchase is accepted.
     */
    private fun isPurchaseValid(purchase: Purchase): Boolean {
        return true
    }

    /**
     * Logs the order id to analytics, then deletes the purchase on the disk executor because the
     * DAO call is synchronous.
     */
    private fun recordPurchase(purchase: Purchase) {
        AnalyticsUtils.trackEvent(
            "ecommerce_purchase",
            Param.create("transaction_id", purchase.orderId)
        )
        executors.diskIO.execute {
            db.purchaseDao().deleteByPurchase(purchase)
        }
    }

    fun launchBillingFlow2(activity: Activity, augmentedSkuDetails: AugmentedSkuDetails, invoiceId: Long) {
        // Rebuilds SkuDetails from the stored original JSON so a row from getSkuDetails2 can be
        // bought directly.
        launchBillingFlow(activity, SkuDetails(augmentedSkuDetails.originalJson.toString()), invoiceId)
    }

    /**
     * Reports to analytics only when setup failed with BILLING_UNAVAILABLE; otherwise it only
     * logs.
     */
    fun logPurchaseError2(context: Context) {
        Log.d(tag, "--------------> logPurchaseError() billingInitStatusError = $billingInitStatusError")
        billingInitStatusError?.let { AnalyticsUtils.onBillingUnavailable(context, it.message) }
    }

    /**
     * Synchronous check. If the service is disconnected it starts a reconnect and returns false,
     * so the subscription query is skipped this time.
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult = playStoreBillingClient.isFeatureSupported("subscriptions")
        var succeeded = false
        when (billingResult.responseCode) {
            0 -> { // OK
                succeeded = true
            }

            -1 -> { // SERVICE_DISCONNECTED
                connectToPlayBillingService()
                succeeded = false
            }

            else -> {
                Log.w("BillingRepository", "isSubscriptionSupported() error: ${billingResult.debugMessage}")
            }
        }
        return succeeded
    }

    /**
     * Returns true when a connection attempt was started and false when the client was already
     * ready; onBillingSetupFinished reports the outcome.
     */
    private fun connectToPlayBillingService(): Boolean {
        Log.d("BillingRepository", "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Pending purchases must be enabled before build, and the purchases listener is this
     * repository, so results reach onPurchasesUpdated.
     */
    private fun initBillingClient() {
        playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectToPlayBillingService()
    }

    fun launchBillingFlow(
        activity: Activity,
        skuDetails: SkuDetails,
        invoiceId: Long
    ) {
        // The invoice mapping must be stored before the flow opens, because approvePurchase looks
        // it up by SKU when the purchase comes back.
        executors.diskIO.execute {
            db.skuInvoiceDao().insert(
                SkuInvoice(skuDetails.sku, invoiceId)
            )
            // Saved so that an ITEM_UNAVAILABLE result in onPurchasesUpdated can report this SKU.
            setSkuDetails(skuDetails)
            resolveSkuInternal(skuDetails.sku)
            val params = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            val billingFlowResult = playStoreBillingClient.launchBillingFlow(activity, params)
            Log.d(
                tag,
                "---------> launchBillingFlow() billingResult: ${billingFlowResult.debugMessage} | responseCode = ${billingFlowResult.responseCode}"
            )
            // Only a failure to open the flow is reported here; the outcome of a flow that did
            // open arrives in onPurchasesUpdated.
            if (billingFlowResult.responseCode != 0) {
                statusLiveData.postValue(Status(State.LAUNCH_BILLING_FLOW_ERROR))
            }
        }
    }

}
