package ru.quavinia.android.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import ru.quavinia.android.AppExecutors
import ru.quavinia.android.analytic.AnalyticsUtils
import ru.quavinia.android.firebase.Param
import ru.quavinia.android.repository.PayInfoController
import ru.quavinia.android.repository.ResponseSkus
import ru.quavinia.android.repository.SkuInfo
import ru.quavinia.android.utils.AppPreferences

/**
 * Implements both billing listeners itself: the client built in startBillingConnection sends
 * purchase results to onPurchasesUpdated, and connection events arrive at onBillingSetupFinished
 * and onBillingServiceDisconnected. The constructor is private, so getInstance is the only way to
 * obtain an instance.
 */
class WebBillingRepository private constructor(
    application: Application,
    preferences: AppPreferences,
    executors: AppExecutors,
    context: Context
) : PurchasesUpdatedListener, BillingClientStateListener {

    private val application: Application
    /**
     * Assigned only by setBillingClient, which startBillingConnection calls. Because the property
     * is lateinit, any method that reaches getPlayStoreBillingClient before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playStoreBillingClient: BillingClient
    private val preferences: AppPreferences
    private val executors: AppExecutors
    private val context: Context
    /**
     * Counts startConnection attempts made through connectToPlayBillingService.
     * startDataSourceConnections resets it to zero, so each start gets a fresh retry budget.
     */
    private var connectRequestCount = 0
    private val tag = WebBillingRepository::class.java.toString()

    private val billingLiveData = MutableLiveData<Any?>()

    /**
     * Set to true only when setup reports OK, and back to false in endDataSourceConnections.
     * startDataSourceConnections skips reconnecting while it is true.
     */
    private var connected = false
    /**
     * Holds the failure recorded by onBillingSetupFinished. When it is set, a failed subscription
     * detail query posts UNAVAILABLE and the failure is reported to analytics through
     * logPurchaseError2.
     */
    private var billingInitStatusError: PayInfoController.Status? = null
    /**
     * In-app price details from the last successful SkuDetails query. launchBillingFlowForInapps
     * and disburseConsumableEntitlements dereference it with !!, so they throw until that query
     * has returned OK.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    private val skuResponseLiveData: MutableLiveData<ResponseSkus>
    /**
     * Subscription product details from the last OK product query. That query is either the
     * catalog query or the one issued when owned subscriptions were found without loaded details.
     */
    private var subsProductDetails: List<ProductDetails>? = null
    private var selectedOfferDetails: ProductDetails.SubscriptionOfferDetails? = null

    private val productLiveData: MutableLiveData<Any?>
    /**
     * Maps product id to the invoice id supplied when its purchase flow was launched. It is loaded
     * from preferences at construction and written back when purchases are handled, when they are
     * disbursed and when the connection ends. An invoice therefore survives a restart until its
     * purchase is finished or its flow fails.
     */
    private var unconsumedInvoices: HashMap<String, String>
    /**
     * Holds the latest PURCHASED purchase per product id. processPurchasesBatch and the handle
     * methods fill it, and consumePurchase2 reads it. disburseConsumableEntitlements removes the
     * entry once the purchase is finished.
     */
    private val purchasesByProductId: HashMap<String, Purchase>
    private val pendingSkus: MutableList<String>
    /**
     * Raised when owned subscription purchases were found before subscription details were loaded.
     * sendSubsDetailsRequest2 then replays subsPurchases instead of posting the catalog, and
     * clears the flag.
     */
    private var isSendUnprocessedPayment = false
    /**
     * Product id of the in-app flow launched most recently. onPurchasesUpdated removes its invoice
     * on any non-OK result and always resets this field to null.
     */
    private var lastSku: String? = null
    private var lastStatusCode = 0
    /**
     * Together with subsDetailsLoaded, this flag tells each catalog callback whether the other
     * query has already answered, so that whichever finishes second posts responseSkus.
     */
    private var inappDetailsLoaded = false
    private var subsDetailsLoaded = false
    /**
     * Accumulates in-app and subscription prices for the catalog. querySkuDetailsAsync2 clears it
     * before each new pair of queries.
     */
    private var responseSkus: ResponseSkus
    /**
     * handlePayInvoice and handleNonConsumablePurchase choose between this LiveData and
     * nonConsumablePurchaseLiveData by isUpdate, not by product kind. Purchases arriving through
     * onPurchasesUpdated go here; purchases found by queryPurchasesAsync go to
     * nonConsumablePurchaseLiveData.
     */
    private val consumablePurchaseLiveData: MutableLiveData<PayInfoController.PurchaseInfo>
    private val nonConsumablePurchaseLiveData: MutableLiveData<PayInfoController.PurchaseInfo>
    /**
     * Single status stream for connection state, catalog errors and purchase progress. Executor
     * threads post values, and code already on the main thread sets them directly.
     */
    private val payInfoStatusLiveData: MutableLiveData<PayInfoController.Status>

    companion object {
        @Volatile
        private var instance: WebBillingRepository? = null

        // Double-checked locking. The volatile read avoids locking once the instance exists, and
        // the second read inside synchronized stops two threads that both saw null from building
        // two repositories. Arguments passed after the first successful call are ignored.
        fun getInstance(
            application: Application,
            preferences: AppPreferences,
            executors: AppExecutors,
            context: Context
        ): WebBillingRepository {
            var repository = instance
            if (repository == null) {
                synchronized(this) {
                    repository = instance
                    if (repository == null) {
                        repository = WebBillingRepository(application, preferences, executors, context)
                        instance = repository
                    }
                }
            }
            return repository!!
        }

        // Uses only the first product id of the purchase; an empty products list throws
        // IndexOutOfBoundsException.
        fun getPurchaseProductId(purchase: Purchase): String = purchase.products[0]

        // Builds a label from the offer's first tag and appends -intro when the offer has more
        // than one pricing phase. For example, tags [month] with two phases give month-intro, the
        // same tags with one phase give month, and no tags with one phase give an empty string.
        fun getSubscriptionTag(sub: ProductDetails.SubscriptionOfferDetails): String {
            if (sub.pricingPhases.pricingPhaseList.size > 1) {
                return sub.offerTags[0] + "-intro"
            }
            if (sub.offerTags.size > 0) {
                return sub.offerTags[0]
            }
            return ""
        }

        // Decides how consumePurchase2 finishes a purchase. Ids starting with premium, such as
        // premium_1, are acknowledged; every other id, such as coins_100, is consumed.
        fun isPremiumSku(productId: String): Boolean = productId.startsWith("premium")

        // Callback for the in-app purchase query. The list is copied into a set because
        // processPurchases takes a set, and processPurchases drops an empty set without doing any
        // work.
        private fun onInappPurchasesQueried(repo: WebBillingRepository, billingResult: BillingResult, purchases2: List<Purchase>) {
            val purchaseSet = HashSet<Purchase>()
            purchaseSet.addAll(purchases2)
            Log.d("WebBillingRepository", "queryPurchasesAsync INAPP results #: ${purchases2.size}")
            repo.processPurchases(purchaseSet, false)
        }

        // Callback for the subscription purchase query. It passes owned subscriptions to
        // processPurchases and, when their details are still missing, first requests those
        // details.
        private fun onSubsPurchasesQueried(repo: WebBillingRepository, billingResult: BillingResult, purchases2: List<Purchase>) {
            val purchaseSet = HashSet<Purchase>()
            purchaseSet.addAll(purchases2)
            Log.d("WebBillingRepository", "queryPurchasesAsync SUBS results #: ${purchases2.size}")

            // When subscriptions are owned but their details are not loaded yet, this keeps the
            // purchases in subsPurchases and asks for details of exactly the purchased product
            // ids. The detail callback then calls sendSubsDetailsRequest2, which sees the raised
            // flag and passes subsPurchases to processPurchases.
            if (purchases2.isNotEmpty() && repo.subsProductDetails == null) {
                repo.isSendUnprocessedPayment = true
                repo.subsPurchases = purchaseSet
                val tags = mutableListOf<String>()
                purchaseSet.forEach { purchase ->
                    Log.d(repo.tag, "----------> subsToQuery: ${purchase.products[0]}")
                    tags.add(purchase.products[0])
                }
                repo.querySubsProductDetails(tags)
            }
            // Runs for every result, so the same set also goes through processPurchases right
            // away, before the detail query answers.
            repo.processPurchases(purchaseSet, false)
        }

        // Handles the in-app half of the catalog query started by querySkuDetailsInapp2.
        private fun onInappSkuDetailsQueried(repo: WebBillingRepository, billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
            Log.d("WebBillingRepository", "---------> querySkuDetailsInapp() done #1")
            // On OK, stores the list for later flow launches and adds each price to responseSkus.
            // The catalog is posted here only when the subscription half has already finished;
            // otherwise sendSubsDetailsRequest2 posts it later.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                repo.inappDetailsLoaded = true
                repo.skuDetailsList = skuDetailsList
                Log.d("WebBillingRepository", "--------> BillingResponseCode.OK | skuDetailsList #1 = $skuDetailsList")
                // skuDetailsList is dereferenced with !!, so an OK result with a null list throws
                // here.
                skuDetailsList!!.forEach { skuDetails ->
                    Log.d("WebBillingRepository", "-----------> inapp.sku = ${skuDetails.sku}")
                    repo.responseSkus.addSku(skuDetails.sku, skuDetails.price, skuDetails.priceAmountMicros, skuDetails.priceCurrencyCode)
                }
                if (repo.subsDetailsLoaded) {
                    repo.skuResponseLiveData.postValue(repo.responseSkus)
                }
            } else {
                // An error still marks the in-app half as loaded, so a later subscription answer
                // can post whatever it gathered.
                repo.inappDetailsLoaded = true
                Log.e("WebBillingRepository", "error #1: ${billingResult.debugMessage}")
            }
        }

        // Handles the subscription half of the catalog query, and also answers the detail query
        // issued by onSubsPurchasesQueried. skuList is the id list that request was built from.
        private fun onSubsProductDetailsQueried(repo: WebBillingRepository, skuList: List<String>, billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d("WebBillingRepository", "--------> queryProductDetailsAsync: billingResult.debugMessage = ${billingResult.debugMessage} | billingResult.responseCode = ${billingResult.responseCode}")
                Log.d("WebBillingRepository", "--------> productDetailsList.size (subs) = ${productDetailsList.size}")
                // Details are stored even when the list is empty. subsProductDetails therefore
                // becomes non-null after any OK answer, and onSubsPurchasesQueried stops
                // requesting details.
                repo.subsProductDetails = productDetailsList
                repo.subsDetailsLoaded = true
                if (productDetailsList.isNotEmpty()) {
                    repo.subsProductDetails = productDetailsList
                    productDetailsList.forEach { productDetail ->
                        productDetail.subscriptionOfferDetails?.let { offerDetailsList ->
                            Log.d(repo.tag, "-----> productDetail.productId: ${productDetail.productId} | productDetail.productName: {${productDetail.name}}")
                            val matchedOffers = emptyList<ProductDetails.SubscriptionOfferDetails>().toMutableList()
                            Log.d(repo.tag, "--------> subBasePlansList.size = ${offerDetailsList.size}")
                            // Only offers with at least one tag are used, and the first tag
                            // identifies the offer. Offers with no tags contribute nothing to
                            // responseSkus.
                            offerDetailsList.forEach loop@{ offerDetail ->
                                if (offerDetail.offerTags.isNotEmpty()) {
                                    val subCompositeId = offerDetail.offerTags[0]
                                    Log.d(repo.tag, "------> subBasePlanTag = $subCompositeId")
                                    skuList.forEach { sku ->
                                        if (sku == subCompositeId) {
                                            matchedOffers.add(offerDetail)
                                        }
                                    }
                                    offerDetail.pricingPhases.pricingPhaseList.forEach {
                                        Log.d(repo.tag, "pricingPhase.billingPeriod = ${it.billingPeriod} | price = ${it.formattedPrice}")
                                    }
                                    Log.d(repo.tag, "----------> addedSubsTags.size = ${repo.addedSubsTags.size}")
                                    // addedSubsTags is shared across all products and is cleared
                                    // only by querySkuDetailsAsync2, so a tag already added by an
                                    // earlier product or an earlier answer is skipped. For
                                    // example, if two products both have offers tagged monthly,
                                    // only the first product adds a SkuInfo.
                                    var alreadyAdded = false
                                    repo.addedSubsTags.forEach { tag ->
                                        if (tag == subCompositeId) {
                                            alreadyAdded = true
                                        }
                                    }
                                    Log.d(repo.tag, "----------> isAlreadyAdded = $alreadyAdded")
                                    if (!alreadyAdded) {
                                        repo.addedSubsTags.add(subCompositeId)
                                        Log.d(repo.tag, "-------> responseSkus.add = $subCompositeId")
                                        val pricingPhases = offerDetail.pricingPhases.pricingPhaseList
                                        // Worked case: with phases [990000 micros, P1W, 1 cycle]
                                        // and [4.99 regular], the SkuInfo gets the second phase's
                                        // formatted price, micros and currency. It also gets
                                        // 990000, P1W and 1 from the first phase, with true as the
                                        // last argument.
                                        if (pricingPhases.size > 1) {
                                            // The first phase is the introductory offer, the second the regular price
                                            val firstPricingPhase = pricingPhases[0]
                                            val firstPricingPhaseAmount = firstPricingPhase.priceAmountMicros
                                            val firstPricingPhaseBillingPeriod = firstPricingPhase.billingPeriod
                                            val firstPricingPhaseCycleCount = firstPricingPhase.billingCycleCount
                                            val secondPricingPhase = pricingPhases[1]
                                            repo.responseSkus.addSkuInfo(SkuInfo(productDetail.productId, secondPricingPhase.formattedPrice, secondPricingPhase.priceAmountMicros, secondPricingPhase.priceCurrencyCode, firstPricingPhaseAmount, firstPricingPhaseBillingPeriod, firstPricingPhaseCycleCount, true))
                                        } else {
                                            // A single phase gives a SkuInfo with only that
                                            // phase's price, micros and currency.
                                            val singlePricingPhase = pricingPhases[0]
                                            repo.responseSkus.addSkuInfo(SkuInfo(productDetail.productId, singlePricingPhase.formattedPrice, singlePricingPhase.priceAmountMicros, singlePricingPhase.priceCurrencyCode))
                                        }
                                    }
                                }
                            }
                        } ?: run {
                            // A product without subscription offers posts an ERROR status, but the
                            // loop goes on with the remaining products.
                            Log.e(repo.tag, "--------> err: productDetails.subscriptionOfferDetails = null !")
                            repo.payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.ERROR, "No available subscriptions found"))
                        }
                    }
                    // Called once per OK answer, after all products are processed. It either
                    // replays pending subscription purchases or, if the in-app half is done, posts
                    // the catalog.
                    repo.sendSubsDetailsRequest2()
                } else {
                    repo.subsDetailsLoaded = true
                    repo.sendSubsDetailsRequest2()
                    Log.e(repo.tag, "----------> productDetailsList is empty")
                }
            } else {
                // On a failed query the subscription half still counts as loaded, so the catalog
                // can be posted with in-app prices alone.
                repo.subsDetailsLoaded = true
                repo.sendSubsDetailsRequest2()
                // UNAVAILABLE is posted only when setup itself had failed earlier; a query error
                // on a working connection posts no status here.
                if (repo.billingInitStatusError != null) {
                    repo.payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.UNAVAILABLE))
                }
                repo.logPurchaseError2(repo.context)
                Log.e("WebBillingRepository", "error #1: ${billingResult.debugMessage}")
            }
        }

        // Acknowledge callback for premium products. LiveData.setValue must be called on the main
        // thread, so this depends on the callback arriving there. On OK, the invoice is cleared by
        // disburseConsumableEntitlements before SUCCESS is published.
        private fun onConsumeSubsResult(purchase: Purchase, repo: WebBillingRepository, invoiceId: String, billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val token = purchase.purchaseToken
                repo.disburseConsumableEntitlements(invoiceId, purchase)
                repo.payInfoStatusLiveData.setValue(PayInfoController.Status(PayInfoController.State.SUCCESS, null, PayInfoController.PurchaseInfo(invoiceId, getPurchaseProductId(purchase), purchase.purchaseToken, purchase.packageName, purchase.originalJson)))
            } else {
                Log.e("WebBillingRepository", "----------> consume error subs: ${billingResult.debugMessage}")
                AnalyticsUtils.logEvent("purchase_failure", Param.create("description", billingResult.debugMessage))
                repo.payInfoStatusLiveData.setValue(PayInfoController.Status(PayInfoController.State.ERROR, billingResult.debugMessage))
            }
        }

        // Consume callback for all non-premium products. On OK, entitlements are disbursed on the
        // calling thread, and the SUCCESS status is then set on the main thread through
        // AppExecutors. On failure, the error goes to analytics and is set as ERROR.
        private fun onConsumeInappResult(repo: WebBillingRepository, invoiceId: String, purchase: Purchase, billingResult: BillingResult, purchaseToken: String) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                repo.disburseConsumableEntitlements(invoiceId, purchase)
                AppExecutors.create().getMainThread().execute { postPurchaseSuccess(repo, invoiceId, purchase) }
            } else {
                Log.e("WebBillingRepository", "----------> consume error inapps: ${billingResult.debugMessage}")
                AnalyticsUtils.logEvent("purchase_failure", Param.create("description", billingResult.debugMessage))
                repo.payInfoStatusLiveData.setValue(PayInfoController.Status(PayInfoController.State.ERROR, billingResult.debugMessage))
            }
        }

        // Uses setValue, so it must run on the main thread; onConsumeInappResult schedules it
        // there.
        private fun postPurchaseSuccess(repo: WebBillingRepository, invoiceId: String, purchase: Purchase) {
            repo.payInfoStatusLiveData.setValue(PayInfoController.Status(PayInfoController.State.SUCCESS, null, PayInfoController.PurchaseInfo(invoiceId, getPurchaseProductId(purchase), purchase.purchaseToken, purchase.packageName, purchase.originalJson)))
        }

        // Runs on the disk IO executor. It keeps only PURCHASED purchases and drops PENDING ones,
        // which are handled if a later update reports them as purchased. It then sorts purchases
        // by whether their first product id is in AppSku and records each one in
        // purchasesByProductId so consumePurchase2 can find it. For example, coins_100 goes to
        // consumables and any id missing from AppSku goes to nonconsumables.
        private fun processPurchasesBatch(purchases: Set<Purchase>, repo: WebBillingRepository, isUpdate: Boolean) {
            Log.d("WebBillingRepository", "processPurchases called")
            val newBatch = HashSet<Purchase>(purchases.size)
            Log.d("WebBillingRepository", "processPurchases newBatch content $purchases")
            purchases.forEach {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    Log.d("WebBillingRepository", "Received a PURCHASED purchase of SKU: ${it.products}")
                    newBatch.add(it)
                } else if (it.purchaseState == Purchase.PurchaseState.PENDING) {
                    Log.d("WebBillingRepository", "Received a PENDING purchase of SKU: ${it.products}")
                }
            }
            val consumables = mutableListOf<Purchase>()
            val nonconsumables = mutableListOf<Purchase>()
            newBatch.forEach { purchase ->
                Log.d("WebBillingRepository", "---------> purchase: orderId = ${purchase.orderId}")
                // Purchases with no product id are logged and never reach either handler.
                if (purchase.products.size > 0) {
                    val purchaseProductId = purchase.products[0]
                    Log.d("WebBillingRepository", "------> purchase: productTag = $purchaseProductId")
                    if (AppSku.getSkus().contains(purchaseProductId)) {
                        Log.d("WebBillingRepository", "----------> consumableSkus.containts: ${purchase.products} added")
                        consumables.add(purchase)
                    } else {
                        Log.d("WebBillingRepository", "----------> nonconsumableSkus.contains: ${purchase.products} added")
                        nonconsumables.add(purchase)
                    }
                    repo.purchasesByProductId[purchaseProductId] = purchase
                } else {
                    Log.e("WebBillingRepository", "------> err: purchase.products is empty !")
                }
            }
            Log.d("WebBillingRepository", "processPurchases consumables content $consumables")
            Log.d("WebBillingRepository", "processPurchases non-consumables content $nonconsumables")
            // Consumables go straight to handlePayInvoice, while nonconsumables are first filtered
            // to those not yet acknowledged.
            repo.handleConsumablePurchases(consumables, isUpdate)
            repo.handleNonConsumablePurchases(nonconsumables, isUpdate)
        }
    }

    /**
     * Copies constructor arguments into fields and restores unconsumedInvoices from preferences.
     * Invoices saved before a restart can then still be matched to purchases returned by
     * queryPurchasesAsync.
     */
    init {
        this.application = application
        this.preferences = preferences
        this.executors = executors
        this.context = context
        productLiveData = MutableLiveData()
        skuResponseLiveData = MutableLiveData()
        unconsumedInvoices = preferences.getUnconsumedInvoices()
        purchasesByProductId = HashMap()
        pendingSkus = ArrayList()
        responseSkus = ResponseSkus()
        consumablePurchaseLiveData = MutableLiveData()
        nonConsumablePurchaseLiveData = MutableLiveData()
        payInfoStatusLiveData = MutableLiveData()
    }

    fun getNonConsumablePurchaseLiveData(): MutableLiveData<PayInfoController.PurchaseInfo> {
        return nonConsumablePurchaseLiveData
    }

    fun isConnected(): Boolean {
        return connected
    }

    /**
     * Moves the launch onto the disk IO executor; the invoice is recorded there before the flow
     * starts.
     */
    fun launchInappBillingFlow(activity: Activity, skuDetails: SkuDetails, invoiceId: String) {
        executors.getDiskIO().execute { launchInappBillingFlowAsync(this@WebBillingRepository, skuDetails, invoiceId, activity) }
    }

    /**
     * Looks up SkuDetails by id in the loaded in-app catalog. If nothing matches, the call only
     * logs and posts no status. It throws if the in-app catalog has not loaded, because
     * skuDetailsList is dereferenced with !!.
     */
    fun launchBillingFlowForInapps(activity: Activity, sku: String, invoiceId: String) {
        Log.d(tag, "--------> launchBillingFlowForInapps: sku = $sku")
        var skuDetails: SkuDetails? = null
        skuDetailsList!!.forEach { item ->
            if (item.sku == sku) {
                skuDetails = item
            }
        }
        if (skuDetails != null) {
            launchInappBillingFlow(activity, skuDetails!!, invoiceId)
        } else {
            Log.e(tag, "-------> skuDetails for '$sku' is null !")
        }
    }

    fun launchSubsBillingFlow(activity: Activity, subOfferDetails: ProductDetails.SubscriptionOfferDetails, subProductDetails: ProductDetails, invoiceId: String) {
        executors.getDiskIO().execute { launchSubsBillingFlowAsync(subOfferDetails, subProductDetails, this@WebBillingRepository, invoiceId, activity) }
    }

    /**
     * Finds the product whose id equals sku and always uses its first offer. It throws at
     * offerDetailsList!! if the matching product has no offer list, and also throws when
     * subscription details were never loaded.
     */
    fun launchBillingFlowForSubs2(activity: Activity, sku: String, invoiceId: String) {
        var offerDetailsList: MutableList<ProductDetails.SubscriptionOfferDetails>?
        Log.d(tag, "--------> launchBillingFlowForSubs: sku = $sku")
        var productDetails: ProductDetails? = null
        var subOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
        subsProductDetails!!.forEach { item ->
            if (item.productId == sku) {
                offerDetailsList = item.subscriptionOfferDetails
                subOfferDetails = offerDetailsList!![0]
                productDetails = item
            }
        }
        if (!(productDetails == null || subOfferDetails == null)) {
            launchSubsBillingFlow(activity, subOfferDetails!!, productDetails!!, invoiceId)
        } else {
            Log.e(tag, "-------> subProductDetails == null or subOfferDetails == null ! for '$sku' !")
        }
    }

    /**
     * Restores purchases made earlier or while the app was closed. The in-app query always runs,
     * while the subscription query runs only when the feature check passes. Both results flow into
     * processPurchases with isUpdate false.
     */
    fun queryPurchasesAsync() {
        Log.d("WebBillingRepository", "queryPurchasesAsync called")
        getPlayStoreBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()) { billingResult, purchases ->
            WebBillingRepository.Companion.onInappPurchasesQueried(this@WebBillingRepository, billingResult, purchases)
        }
        if (isSubscriptionSupported2()) {
            getPlayStoreBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build()) { billingResult, purchases ->
                WebBillingRepository.Companion.onSubsPurchasesQueried(this@WebBillingRepository, billingResult, purchases)
            }
        }
    }

    /**
     * Starts a fresh catalog: resets both loaded flags and empties responseSkus and the tag set.
     * It then sends the same id list to both the in-app query and the subscription query.
     */
    fun querySkuDetailsAsync2(skuList: MutableList<String>) {
        Log.d("WebBillingRepository", "---------------> querySkuDetailsAsync() #1")
        skuList.forEach { item ->
            Log.d("WebBillingRepository", "------> item = $item")
        }
        inappDetailsLoaded = false
        subsDetailsLoaded = false
        responseSkus.clearSkus()
        addedSubsTags.clear()
        querySkuDetailsInapp2(skuList)
        querySubsProductDetails(skuList)
    }

    /**
     * Uses the SkuDetails API for one-time products; the answer lands in onInappSkuDetailsQueried.
     */
    fun querySkuDetailsInapp2(skuList: MutableList<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build()
        Log.d("WebBillingRepository", "querySkuDetailsAsync for INAPP")

        getPlayStoreBillingClient().querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            WebBillingRepository.Companion.onInappSkuDetailsQueried(this@WebBillingRepository, billingResult, skuDetailsList)
        }
    }

    /**
     * Builds one subscription product entry per id and sends them all in a single query, which
     * onSubsProductDetailsQueried answers.
     */
    fun querySubsProductDetails(skuList: MutableList<String>) {
        val eligibleOffer = ArrayList<QueryProductDetailsParams.Product>()
        skuList.forEach { sku ->
            eligibleOffer.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType("subs").build())
        }
        val offerParams = QueryProductDetailsParams.newBuilder().setProductList(eligibleOffer)
        Log.d("WebBillingRepository", "querySkuDetailsAsync for SUBS")
        skuList.forEach { sku ->
            Log.d("WebBillingRepository", "----------> eligibleOffer = $sku")
        }

        getPlayStoreBillingClient().queryProductDetailsAsync(offerParams.build()) { billingResult, productDetailsList ->
            WebBillingRepository.Companion.onSubsProductDetailsQueried(this@WebBillingRepository, skuList, billingResult, productDetailsList)
        }
    }

    /**
     * Called by the subscription detail callback on every outcome. Replaying pending subscription
     * purchases takes priority, and in that case this call does not post the catalog even if the
     * in-app half is done.
     */
    fun sendSubsDetailsRequest2() {
        Log.d(tag, "------> sendSubsDetailsRequest() isSendUnprocessedPayment = $isSendUnprocessedPayment | inappDetailsLoaded = $inappDetailsLoaded")
        if (isSendUnprocessedPayment) {
            isSendUnprocessedPayment = false
            processPurchases(subsPurchases, false)
        } else if (inappDetailsLoaded) {
            Log.d(tag, "---------> skuResponseLiveData.postValue(responseSkus)")
            skuResponseLiveData.postValue(responseSkus)
        }
    }

    fun setBillingClient(billingClient: BillingClient) {
        this.playStoreBillingClient = billingClient
    }

    /**
     * Entry point for connecting. It resets the retry budget and, when not connected, publishes
     * DISCONNECTED and builds a new client. While connected, only the counter reset happens.
     */
    fun startDataSourceConnections() {
        connectRequestCount = 0

        Log.d("WebBillingRepository", "----------> startDataSourceConnections = unconsumedInvoices.size(before remove) = ${unconsumedInvoices.size}")

        if (!connected) {
            payInfoStatusLiveData.setValue(PayInfoController.Status(PayInfoController.State.DISCONNECTED))
            Log.d("WebBillingRepository", "dataSourceConnections: START")
            startBillingConnection()
        }
    }

    private fun startBillingConnection() {
        // Each call builds a new client and replaces the previous one. setListener routes purchase
        // updates to onPurchasesUpdated, and this object also receives the connection callbacks.
        setBillingClient(BillingClient.newBuilder(application.applicationContext).enablePendingPurchases().setListener(this).build())
        connectToPlayBillingService()
    }

    /**
     * Finishes a purchase that was published to a purchase LiveData. The invoice id and the stored
     * purchase must both exist for the product. If either is missing, the call only logs a
     * purchase_failure analytics event and posts no status.
     */
    fun consumePurchase2(productId: String) {
        Log.d("WebBillingRepository", "---------> consumePurchase() productId = $productId")
        val invoiceId = unconsumedInvoices[productId]
        val purchase = purchasesByProductId[productId]
        if (invoiceId == null) {
            AnalyticsUtils.logEvent("purchase_failure", Param.create("method", "consume_invoice_not_found"))
        } else if (purchase == null) {
            AnalyticsUtils.logEvent("purchase_failure", Param.create("method", "consume_purchase_not_found"))
        } else if (WebBillingRepository.Companion.isPremiumSku(productId)) {
            Log.d("WebBillingRepository", "---------> consume subs")
            getPlayStoreBillingClient().acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult ->
                WebBillingRepository.Companion.onConsumeSubsResult(purchase, this@WebBillingRepository, invoiceId, billingResult)
            }
        } else {
            Log.d("WebBillingRepository", "---------> consume inapps")

            Log.d("WebBillingRepository", "tryConsumePurchase foreach it is $purchase")

            getPlayStoreBillingClient().consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult, purchaseToken ->
                WebBillingRepository.Companion.onConsumeInappResult(this@WebBillingRepository, invoiceId, purchase, billingResult, purchaseToken)
            }
        }
    }

    /**
     * Publishes DISCONNECTED and retries at once through connectToPlayBillingService, which stops
     * starting connections after the retry budget is spent.
     */
    override fun onBillingServiceDisconnected() {
        Log.d("WebBillingRepository", "onBillingServiceDisconnected")
        payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.DISCONNECTED))
        connectToPlayBillingService()
    }

    /**
     * Only an OK result sets connected, restores owned purchases and publishes READY.
     * BILLING_UNAVAILABLE records billingInitStatusError without posting a status, while other
     * codes record it and also post ERROR.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d("WebBillingRepository", "onBillingSetupFinished successfully")
                connected = true
                // The purchase queries complete asynchronously, so their results may be handled
                // after READY has been set.
                queryPurchasesAsync()
                payInfoStatusLiveData.setValue(PayInfoController.Status(PayInfoController.State.READY))
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Log.d("WebBillingRepository", "--------------> BILLING_PROBLEM: #1 onBillingSetupFinished() gp unavailable")
                billingInitStatusError = PayInfoController.Status(PayInfoController.State.UNAVAILABLE, billingResult.debugMessage)
                Log.d("WebBillingRepository", billingResult.debugMessage)
            }
            else -> {
                Log.d("WebBillingRepository", "--------------> BILLING_PROBLEM: #2 onBillingSetupFinished()")
                billingInitStatusError = PayInfoController.Status(PayInfoController.State.UNAVAILABLE, "unknown error")
                Log.d("WebBillingRepository", billingResult.debugMessage)
                payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.ERROR, billingResult.debugMessage))
            }
        }
    }

    /**
     * Receives the results of purchase flows started by this repository. Every outcome except OK
     * drops the invoice stored for lastSku, so a failed in-app flow leaves no stale entry.
     * Subscription launches do not set lastSku, so their invoices stay in the map.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null purchase list is ignored.
                if (purchases != null) {
                    processPurchases(purchases.toSet(), true)
                }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                Log.d("WebBillingRepository", "--------------> BILLING_PROBLEM: #3 onPurchasesUpdated() gp disconnected")
                AnalyticsUtils.logEvent("billing_problem", Param.create("description", "gp disconnected"))
                payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.DISCONNECTED))
                connectToPlayBillingService()
                lastSku?.let { unconsumedInvoices.remove(it) }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d("WebBillingRepository", "--------------> BILLING_PROBLEM: ITEM_ALREADY_OWNED" + billingResult.debugMessage)
                payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.ERROR))
                AnalyticsUtils.logEvent("consume_purchase", Param.create("method", "already_owned"))
                Log.d("WebBillingRepository", "---------------> unconsumedInvoices.size(before remove) = ${unconsumedInvoices.size} | lastSku = $lastSku")
                lastSku?.let { unconsumedInvoices.remove(it) }
                Log.d("WebBillingRepository", "---------------> unconsumedInvoices.size(after remove) = ${unconsumedInvoices.size} | lastSku = $lastSku")
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.USER_CANCELED, billingResult.debugMessage))
                lastSku?.let { unconsumedInvoices.remove(it) }
            }
            else -> {
                Log.d("WebBillingRepository", "--------------> BILLING_PROBLEM: #4 onPurchasesUpdated() billingResult.debugMessage = ${billingResult.debugMessage} billingResult.responseCode = ${billingResult.responseCode}")
                // Falls back to a fixed message when the store gives none, and passes the response
                // code along in the status.
                var message = billingResult.debugMessage
                if (TextUtils.isEmpty(message)) {
                    message = "Payment error"
                }
                AnalyticsUtils.logEvent("billing_problem", Param.create("description", message))
                payInfoStatusLiveData.postValue(
                    PayInfoController.Status(
                        PayInfoController.State.ERROR, message,
                        billingResult.responseCode
                    )
                )
                Log.i("WebBillingRepository", billingResult.debugMessage)
                lastSku?.let { unconsumedInvoices.remove(it) }
            }
        }
        // Cleared after every result, so a later update that has no new launch cannot remove an
        // invoice.
        lastSku = null
    }

    /**
     * Persists invoices under the preferences lock before ending the connection, so invoices still
     * waiting for a purchase survive until the next start. Does nothing when not connected.
     */
    fun endDataSourceConnections() {
        if (connected) {
            Log.d("WebBillingRepository", "dataSourceConnections: END")

            synchronized(preferences) {
                preferences.saveUnconsumedInvoices(unconsumedInvoices)

                Log.d("WebBillingRepository", "----------> endDataSourceConnections = unconsumedInvoices.size(before remove) = ${unconsumedInvoices.size}")

                unconsumedInvoices.forEach{
                    Log.d("WebBillingRepository", "----------------> key = ${it.key} | value = ${it.value}")
                }
            }

            getPlayStoreBillingClient().endConnection()
            connected = false
        }
    }

    fun getLastStatusCode(): Int {
        return lastStatusCode
    }

    fun getConsumablePurchaseLiveData(): MutableLiveData<PayInfoController.PurchaseInfo> {
        return consumablePurchaseLiveData
    }

    fun getPlayStoreBillingClient(): BillingClient = playStoreBillingClient

    fun getSkuResponseLiveData(): MutableLiveData<ResponseSkus> {
        return skuResponseLiveData
    }

    fun getBillingLiveData(): MutableLiveData<Any?> {
        return billingLiveData
    }

    fun getPayInfoStatusLiveData(): MutableLiveData<PayInfoController.Status> {
        return payInfoStatusLiveData
    }

    fun getProductLiveData(): MutableLiveData<Any?> {
        return productLiveData
    }

    /**
     * Each consumable purchase needs a matching invoice; handlePayInvoice posts ERROR for any
     * purchase that has none.
     */
    private fun handleConsumablePurchases(consumables: MutableList<Purchase>, isUpdate: Boolean) {
        Log.d("WebBillingRepository", "handleConsumablePurchasesAsync called | consumables.size = ${consumables.size}")
        consumables.forEach { handlePayInvoice(it, isUpdate) }
    }

    private fun handleNonConsumablePurchases(nonConsumables: MutableList<Purchase>, isUpdate: Boolean) {
        Log.d("WebBillingRepository", "handleNonConsumablePurchasesAsync called | nonConsumables.size = ${nonConsumables.size}")
        nonConsumables.forEach {
            // Purchases already acknowledged are skipped here.
            if (!it.isAcknowledged) {
                handleNonConsumablePurchase(it, isUpdate)
            }
        }
    }

    /**
     * Empty sets are ignored. Any other batch is sorted and handled off the calling thread, on the
     * disk IO executor.
     */
    private fun processPurchases(purchases: Set<Purchase>, isUpdate: Boolean) {
        if (purchases.isEmpty()) {
            return
        } else {
            executors.getDiskIO().execute { processPurchasesBatch(purchases, this@WebBillingRepository, isUpdate) }
        }
    }

    /**
     * Starts a connection only while the count since the last startDataSourceConnections is at
     * most 300 and the client is not ready. That allows at most 301 attempts per start, since the
     * count grows on every call, including refused ones. Returns whether an attempt was started.
     */
    private fun connectToPlayBillingService(): Boolean {
        Log.d("WebBillingRepository", "connectToPlayBillingService connectRequestCount = $connectRequestCount")
        if (connectRequestCount <= 300 && !getPlayStoreBillingClient().isReady) {
            getPlayStoreBillingClient().startConnection(this@WebBillingRepository)
            connectRequestCount++
            return true
        }
        connectRequestCount++
        return false
    }

    /**
     * Publishes a non-consumable purchase only if an invoice was stored for its first product id;
     * otherwise it posts ERROR and stops. It saves the invoice map and builds a PurchaseInfo. When
     * subscription details are loaded, it adds pricing from the first phase of the first offer of
     * the matching product, then posts the result to the LiveData chosen by isUpdate.
     */
    private fun handleNonConsumablePurchase(purchase: Purchase, isUpdate: Boolean) {
        Log.d("WebBillingRepository", "----------------> handleNonConsumablePayInvoice()")
        if (purchase.products.isNotEmpty()) {
            val productId = purchase.products[0]
            val invoiceId = unconsumedInvoices[productId]
            if (invoiceId == null) {
                payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.ERROR, "Invoice not found"))
                Log.d("WebBillingRepository", "----------------> Invoice not found")
                return
            }

            payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.PROCESSING))
            purchasesByProductId[productId] = purchase
            synchronized(preferences) {
                preferences.saveUnconsumedInvoices(unconsumedInvoices)
            }
            val purchaseInfo = PayInfoController.PurchaseInfo(invoiceId, getPurchaseProductId(purchase), purchase.purchaseToken, purchase.packageName, purchase.originalJson)
            subsProductDetails?.let {
                it.forEach { subSkus ->
                    Log.d(tag, "------> subSkus.productDetails.productId = ${subSkus.productId}")
                    if (subSkus.productId == productId) {
                        // Throws if the matching product has no offer list, since that list is
                        // dereferenced with !!.
                        val subOfferDetail = subSkus.subscriptionOfferDetails!![0]
                        val priceDetail = subOfferDetail.pricingPhases.pricingPhaseList[0]
                        purchaseInfo.setCurrency(priceDetail.formattedPrice)
                        purchaseInfo.setPurchaseTime(priceDetail.priceAmountMicros)
                        purchaseInfo.setReceipt(priceDetail.priceCurrencyCode)
                        Log.d(tag, "--------> get subOfferDetail for inapp.buy productId $productId | price = ${priceDetail.formattedPrice}")
                    }
                }
            } ?: run {
                Log.e(tag, "--------> subSkus is null !")
            }
            Log.d("WebBillingRepository", "------------> postValue(PROCESSING)")
            payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.PROCESSING))
            if (isUpdate) {
                consumablePurchaseLiveData.postValue(purchaseInfo)
            } else {
                nonConsumablePurchaseLiveData.postValue(purchaseInfo)
            }
        } else {
            Log.e("WebBillingRepository", "--------> purchase.products is empty !")
        }
    }

    /**
     * Does the same invoice check and publishing as handleNonConsumablePurchase, but adds no
     * subscription pricing. Purchases with no product id are dropped without any status.
     */
    private fun handlePayInvoice(purchase: Purchase, isUpdate: Boolean) {
        Log.d("WebBillingRepository", "-------------> handlePayInvoice: lastSku = $lastSku  | unconsumedInvoices.size = ${unconsumedInvoices.size}")

        if (purchase.products.isNotEmpty()) {
            val productId = purchase.products[0]
            Log.d("WebBillingRepository", "----------> productTag = $productId")
            val invoiceId = unconsumedInvoices[productId]
            if (invoiceId == null) {
                payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.ERROR, "Invoice not found"))
                Log.d("WebBillingRepository", "----------------> Invoice not found")
                return
            }
            purchasesByProductId[productId] = purchase
            synchronized(preferences) {
                preferences.saveUnconsumedInvoices(unconsumedInvoices)
            }
            val purchaseInfo = PayInfoController.PurchaseInfo(invoiceId, getPurchaseProductId(purchase), purchase.purchaseToken, purchase.packageName, purchase.originalJson)

            Log.d("WebBillingRepository", "------------> postValue(PROCESSING)")
            payInfoStatusLiveData.postValue(PayInfoController.Status(PayInfoController.State.PROCESSING))
            if (isUpdate) {
                consumablePurchaseLiveData.postValue(purchaseInfo)
            } else {
                nonConsumablePurchaseLiveData.postValue(purchaseInfo)
            }
        }
    }

    /**
     * Checks the subscriptions feature. In the billing library, response code 0 is OK and -1 is
     * SERVICE_DISCONNECTED. A disconnected client therefore triggers a reconnect attempt and the
     * check reports false; any other code is logged and also gives false.
     */
    private fun isSubscriptionSupported2(): Boolean {
        val billingResult = getPlayStoreBillingClient().isFeatureSupported("subscriptions")
        val responseCode = billingResult.responseCode
        return if (responseCode != -1) {
            if (responseCode == 0) {
                true
            } else {
                Log.w("WebBillingRepository", "isSubscriptionSupported() error: " + billingResult.debugMessage)
                false
            }
        } else {
            connectToPlayBillingService()
            false
        }
    }

    /**
     * Runs after a successful consume or acknowledge. It removes the product from
     * purchasesByProductId and unconsumedInvoices, logs the purchase with its order id and builds
     * PurchaseInfo with pricing from the loaded catalog. It then reports that info, logs one
     * in_app_ event per product id and persists the smaller invoice map.
     */
    private fun disburseConsumableEntitlements(invoiceId: String, purchase: Purchase) {

        Log.d("WebBillingRepository", "----------> disburseConsumableEntitlements = unconsumedInvoices.size(before remove) = ${unconsumedInvoices.size}")
        unconsumedInvoices.forEach{
            Log.d("WebBillingRepository", "----------------> key = ${it.key} | value = ${it.value}")
        }

        if (purchase.products.size > 0) {
            val productId = purchase.products[0]
            purchasesByProductId.remove(productId)
            unconsumedInvoices.remove(productId)

            Log.d("WebBillingRepository", "----------> disburseConsumableEntitlements = unconsumedInvoices.size(after remove) = ${unconsumedInvoices.size}")

            Log.d(tag, "---------> productId = $productId")

            AnalyticsUtils.logEvent("purchase", Param.create("transaction_id", purchase.orderId))
            val purchaseInfo = PayInfoController.PurchaseInfo(invoiceId, productId, purchase.purchaseToken, purchase.packageName, purchase.originalJson)
            if (WebBillingRepository.Companion.isPremiumSku(productId)) {
                // Premium ids read subsProductDetails and other ids read skuDetailsList, both with
                // !!, so the matching catalog must have loaded before a purchase is finished.
                subsProductDetails!!.let { subsDetails ->
                    subsDetails.forEach { subSkusDetails ->
                        Log.d(tag, "------> subSkus.productDetails.productId = ${subSkusDetails.productId}")
                        if (subSkusDetails.productId == productId) {
                            val subOfferDetail = subSkusDetails.subscriptionOfferDetails!![0]
                            val priceDetail = subOfferDetail.pricingPhases.pricingPhaseList[0]
                            purchaseInfo.setCurrency(priceDetail.formattedPrice)
                            purchaseInfo.setPurchaseTime(priceDetail.priceAmountMicros)
                            purchaseInfo.setReceipt(priceDetail.priceCurrencyCode)
                            Log.d(tag, "--------> get subOfferDetail for inapp.buy productId $productId | price = ${priceDetail.formattedPrice}")
                        }
                    }
                }
            } else {
                skuDetailsList!!.let {
                    it.forEach { skuDetail ->
                        if (skuDetail.sku == productId) {
                            purchaseInfo.setCurrency(skuDetail.price)
                            purchaseInfo.setPurchaseTime(skuDetail.priceAmountMicros)
                            purchaseInfo.setReceipt(skuDetail.priceCurrencyCode)
                        }
                    }
                }
            }
            AnalyticsUtils.reportPurchaseInfo(purchaseInfo)
            purchase.products.forEach { productTag ->
                Log.d("WebBillingRepository", "---------------------> send_purchase_event: in_app_$productTag")
                AnalyticsUtils.logEvent("in_app_$productTag")
            }
            preferences.saveUnconsumedInvoices(unconsumedInvoices)
        }
    }

    /**
     * Reports the recorded setup failure to analytics; if no failure was recorded, nothing is
     * sent.
     */
    private fun logPurchaseError2(context: Context) {
        Log.d("WebBillingRepository", "--------------> logPurchaseError() billingInitStatusError = $billingInitStatusError")
        if (billingInitStatusError != null) {
            AnalyticsUtils.logBillingProblem(context, billingInitStatusError!!.getMessage())
        }
    }

    /**
     * Runs on the disk IO executor. The invoice is stored under the sku and lastSku is set before
     * launching, so onPurchasesUpdated can match or drop it. A launch that does not return OK
     * posts LAUNCH_BILLING_FLOW_ERROR but keeps the stored invoice.
     */
    private fun launchInappBillingFlowAsync(
        repository: WebBillingRepository,
        skuDetails: SkuDetails,
        invoiceId: String,
        activity: Activity
    ) {
        repository.unconsumedInvoices[skuDetails.sku] = invoiceId
        repository.lastSku = skuDetails.sku

        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        val billingResult = repository.getPlayStoreBillingClient().launchBillingFlow(activity, billingFlowParams)

        Log.d("WebBillingRepository", "---------> launchBillingFlow() billingResult: ${billingResult.debugMessage} | responseCode = ${billingResult.responseCode}")

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            repository.payInfoStatusLiveData.postValue(
                PayInfoController.Status(
                    PayInfoController.State.LAUNCH_BILLING_FLOW_ERROR
                )
            )
        }
    }

    /**
     * Stores the invoice under the product id and remembers the chosen offer, then launches the
     * flow for that product with the offer's token. The purchase result arrives through
     * onPurchasesUpdated, and a non-OK launch posts LAUNCH_BILLING_FLOW_ERROR.
     */
    private fun launchSubsBillingFlowAsync(
        subOfferDetails: ProductDetails.SubscriptionOfferDetails,
        subProductDetails: ProductDetails,
        repository: WebBillingRepository,
        invoiceId: String,
        activity: Activity
    ) {
        val offerToken = subOfferDetails.offerToken
        val subTag = WebBillingRepository.Companion.getSubscriptionTag(subOfferDetails)
        val productId = subProductDetails.productId
        val subCompositeId = subProductDetails.productId
        repository.unconsumedInvoices[productId] = invoiceId
        repository.selectedOfferDetails = subOfferDetails
        Log.d("WebBillingRepository", "-------> launchBillingFlowForSubs() subTag = $subTag | productId = ${subProductDetails.productId} | offerToken = $offerToken")
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(subProductDetails)
                .setOfferToken(offerToken)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
        val result = repository.getPlayStoreBillingClient().launchBillingFlow(activity, billingFlowParams)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            repository.payInfoStatusLiveData.postValue(
                PayInfoController.Status(
                    PayInfoController.State.LAUNCH_BILLING_FLOW_ERROR
                )
            )
        }
    }

    /**
     * First offer tags already turned into SkuInfo entries during the current catalog load.
     */
    private var addedSubsTags = arrayListOf<String>()
    /**
     * Subscription purchases held for replay once their details arrive.
     */
    private var subsPurchases = HashSet<Purchase>()

    // Product ids whose purchases are handled as consumables
    private object AppSku {
        private val coinSkus = listOf("coins_100",
            "coins_100_1", "coins_200",
            "coins_300", "coins_500",
            "coins_1000_1", "coins_3000",
            "coins_5000", "coins_7500",
            "coins_10000")

        private val gallerySkus = listOf("gallery_1",
            "gallery_2", "gallery_3",
            "gallery_5", "gallery_10")

        private val premiumSkus = listOf("premium_1",
            "vip_25", "vip_50", "vip_100"
        )

        private val upSkus =  listOf("up_1", "up_2", "up_3", "up_5", "up_10")

        private val surpriseSkus = listOf("surprise_100", "surprise_300",
            "surprise_500", "surprise_1000")

        private val foreverSku1 = "forever_1"
        private val foreverSku2 = "forever_2"
        private val foreverSkus = listOf(foreverSku1, foreverSku2)

        private val foreverSkusAlt = listOf(foreverSku1, foreverSku2)

        // allSkus joins six lists into 30 ids, and processPurchasesBatch treats a purchase as
        // consumable exactly when its first product id is one of them. Because premiumSkus is
        // included, a premium_1 purchase goes through handlePayInvoice, yet consumePurchase2
        // finishes it by acknowledgement because of its prefix.
        private val allSkus = coinSkus + gallerySkus + premiumSkus + upSkus + surpriseSkus + foreverSkus

        fun getSkus(): List<String> = allSkus
    }

}
