/*
 * Runs in-app purchases through OpenIAB as a process-wide singleton that init creates from an
 * Activity. Setup starts the helper and queries the inventory. Each owned purchase it finds is
 * sent to the server for approval once a connection check passes, and server success leads to
 * consuming it, which posts PaymentConsumed on the EventBus. launchPurchaseFlow stores the sku and
 * payload in fields that the purchase, verification and approval callbacks later read, and a new
 * launch overwrites them. purchasesBySku keeps one Purchase per sku between these steps, and
 * inventoryInProgress keeps inventory queries and disposal from overlapping.
 */
package ru.quavinia.android.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.quavinia.android.Application;
import ru.quavinia.android.model.cash.ResultPay;
import ru.quavinia.android.model.eventbus.payment.PaymentConsumed;
import ru.quavinia.android.model.eventbus.payment.PaymentRefused;
import ru.quavinia.android.openiab.OpenIABConfig;
import ru.quavinia.android.utils.ServerLogger;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.interfaces.ConnectionCallback;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;

public class BillingModule {

    /**
     * Set only by init, so getInstance returns null before init is first called.
     */
    private static BillingModule instance;
    private Activity activity;
    private OpenIabHelper helper;
    /**
     * True while an inventory query or consume is marked running. runInventoryCheck skips its
     * query and disposeBilling skips dispose while it is set.
     */
    private boolean inventoryInProgress;
    /**
     * sku and developerPayload belong to the last launched flow. The purchase listener,
     * isPurchaseVerified and the server approval all read them, so a later launch changes what
     * they compare against.
     */
    private String sku;
    private String developerPayload;
    private String tag = getClass().getSimpleName();
    /**
     * Last known Purchase per sku, filled from the inventory, from pending launches and after
     * server approval. consumePurchase removes the entry as soon as it starts a consume.
     */
    private Map<String, Purchase> purchasesBySku;

    /**
     * The map is created before setupHelper because the setup callback's inventory listener writes
     * into it.
     */
    private BillingModule(Activity activity) {
        this.activity = activity;
        log("BillingModule getHelper: setupIabHelper");
        purchasesBySku = new HashMap<>();
        setupHelper(activity);
    }

    public synchronized static BillingModule getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance. Later calls, even with another Activity, are
     * ignored, so toasts and connection checks keep using the first Activity.
     */
    public static void init(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Context cannot be null");
        }
        if (instance == null) {
            instance = new BillingModule(activity);
        }
    }

    /**
     * Setup finishes later, in the callback. The first inventory query starts only when that
     * callback reports success.
     */
    private void setupHelper(Context context) {
        helper = new OpenIabHelper(context, OpenIABConfig.getOptionsBuilder().build());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (result.isFailure()) {
                    log("Problem setting up in-app billing: \n" + result);
                } else {
                    log("Setup finished successfully");
                    try {
                        // Set before the async query starts, and the inventory listener clears it
                        // when results arrive.
                        inventoryInProgress = true;
                        log("Querying inventory.");
                        helper.queryInventoryAsync(inventoryListener);
                    } catch (IllegalStateException e) {
                        log("Querying inventory error: " + e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Cleared before the result is checked, so a failed query does not block later
            // runInventoryCheck calls.
            inventoryInProgress = false;
            if (result.isFailure()) {
                log("Querying inventory fail");
            } else {
                log("Querying inventory finished");
                // Every purchase still in the inventory is recorded and sent for approval. For
                // example, owned skus A and B give two map entries and two connection checks.
                for (Purchase p : inventory.getAllPurchases()) {
                    purchasesBySku.put(p.getSku(), p);
                    approvePurchaseWhenConnected(p);
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // helper is null after disposeBilling, so a result arriving after disposal is only
            // logged.
            if (helper == null) {
                log("Purchase finished:\nError: OpenIabHelper is null");
                return;
            }
            if (result.isFailure()) {
                log("Purchase finished:\nError: " + result);
                // 7: the item is already owned, so consume it
                if (result.getResponse() == 7) {
                    consumePurchase(sku);
                } else {
                    // The refusal event carries the pending Purchase added at launch if one is
                    // still mapped for the sku, otherwise null.
                    if (purchasesBySku.get(sku) != null) {
                        EventBus.getDefault().post(new PaymentRefused(result, purchasesBySku.get(sku)));
                    } else {
                        EventBus.getDefault().post(new PaymentRefused(result, null));
                    }
                }
            } else if (!isPurchaseVerified(purchase)) {
                log(String.format("Purchase finished:\nError: Authenticity verification failed = %s", purchase.getSku(), purchase.getOrderId()));
            } else {
                // Only a purchase whose sku matches the current flow, ignoring case, is approved
                // here. Any other sku is left for a later inventory query to pick up.
                if (purchase.getSku().equalsIgnoreCase(sku)) {
                    approvePurchaseWhenConnected(purchase);
                }
            }
        }
    };

    /**
     * Starts an async consume of the Purchase mapped to the sku and removes the map entry at once.
     * With an empty map it does nothing except clear the progress flag.
     */
    private void consumePurchase(String sku) {
        inventoryInProgress = true;
        log("Consume purchase start.");
        try {
            if (purchasesBySku != null && purchasesBySku.size() > 0) {
                Purchase purchase = purchasesBySku.get(sku);
                getHelper().consumeAsync(purchase, consumeFinishedListener);
                purchasesBySku.remove(sku);
            } else {
                inventoryInProgress = false;
            }
        } catch (IllegalThreadStateException e) {
            inventoryInProgress = false;
            log("Error while consuming:" + e.getLocalizedMessage());
        }
    }

    private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // On success, listeners learn of the consumed Purchase through the EventBus. On
            // failure the result is logged locally and also sent to the server log.
            if (result.isSuccess()) {
                log("Consumption finished. \nPurchase: " + purchase + ", \nresult: " + result);
                EventBus.getDefault().post(new PaymentConsumed(purchase));
            } else {
                log("Consumption failed: " + result);
                ServerLogger.logError(String.format("Consumption failed: %s", result).toString());
            }
        }
    };

    /**
     * Adds a placeholder Purchase for the sku only when none is mapped, so a purchase already
     * found in the inventory is kept. The placeholder carries the payload, so a refusal event can
     * still report it.
     */
    private void addPendingPurchase(String sku, String payload) {
        if (purchasesBySku.get(sku) == null) {
            Purchase purchase = new Purchase("com.google.play");
            purchase.setSku(sku);
            purchase.setDeveloperPayload(payload);
            purchase.setItemType("inapp");
            purchasesBySku.put(sku, purchase);
        }
    }

    private void log(String message) {
        Log.e(tag, message);
    }

    /**
     * A null purchase is ignored. The server call happens only if the connection check succeeds
     * and the helper is still set up. On a lost connection or an unavailable server, the progress
     * flag is cleared and a toast is shown instead.
     */
    private void approvePurchaseWhenConnected(final Purchase purchase) {
        if (purchase != null) {
            ConnectionUtil.checkConnection(activity, new ConnectionCallback() {
                @Override
                public void onConnected() {
                    if (helper != null && helper.setupSuccessful()) {
                        approvePurchaseOnServer(purchase);
                    }
                }

                @Override
                public void onConnectionLost() {
                    inventoryInProgress = false;
                    ToastHelper.showToast(activity, "Соединение потеряно, пожалуйста подключите интернет, для завершения процесса покупки");
                }

                @Override
                public void onServerUnavailable() {
                    inventoryInProgress = false;
                    ToastHelper.showToast(activity, "В данный момент сервер не доступен, пожалуйста подождите, Ваша покупка обрабатывается");
                }
            });
        }
    }

    /**
     * Sends the developer payload as invoice_id, together with the receipt JSON and signature, to
     * pay/cash with the android-pay-invoice action. Only a successful response with a body, no
     * error and isSuccess true maps the purchase under the current sku field and consumes it.
     * Every other outcome is only logged or ignored, so the purchase stays unconsumed until a
     * later inventory check retries it.
     */
    private void approvePurchaseOnServer(final Purchase purchase) {

        Map<String, Object> params = new HashMap<>();
        params.put("invoice_id", purchase.getDeveloperPayload());
        params.put("receipt_data", purchase.getOriginalJson());
        params.put("receipt_sign", purchase.getSignature());
        String url = RequestUtil.buildRequest("pay/cash", "android-pay-invoice", params);
        Application.getCashModelApi().getPayResult(url).enqueue(new Callback<ResultPay>() {
            @Override
            public void onFailure(Call<ResultPay> call, Throwable throwable) {
                log(String.format("Purchase approve retrofit error: %s", throwable.getLocalizedMessage()));
            }

            @Override
            public void onResponse(Call<ResultPay> call, Response<ResultPay> response) {
                if (response.body() != null) {
                    if (response.isSuccessful()) {
                        if (response.body().getError() == null) {
                            if (response.body().isSuccess()) {
                                if (purchase != null) {
                                    purchasesBySku.put(sku, purchase);
                                }
                                consumePurchase(sku);
                            } else {
                                log(String.format("%s: %s", "Approve purchase failed", purchase.toString()));
                            }
                        } else {
                            log(String.format("%s: %s", "Approve purchase failed", response.body().getError().getMessage()));
                        }
                    }
                }
            }
        });
    }

    /**
     * The sku and payload are stored before anything else, so the purchase callback can match and
     * verify against them. 10001 is the request code handed to the helper along with
     * purchaseFinishedListener.
     */
    public void launchPurchaseFlow(final Activity context, String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        // getHelper rebuilds the helper if it was disposed, but the new helper's setup runs
        // asynchronously, so a launch right after disposal can end in the else branch.
        if (getHelper().setupSuccessful()) {
            log(String.format("-> launchPurchaseFlow = %s, %s", sku, developerPayload));
            addPendingPurchase(sku, developerPayload);
            getHelper().launchPurchaseFlow(context, sku, 10001, purchaseFinishedListener, developerPayload);
        } else {
            log("Problem setting up in-app billing");
        }
    }

    /**
     * A purchase passes only when its developer payload equals the current flow's payload,
     * ignoring case. A null purchase or a null payload fails.
     */
    boolean isPurchaseVerified(Purchase purchase) {
        if (purchase != null) {
            String verificationString = purchase.getDeveloperPayload();
            return verificationString != null && verificationString.equalsIgnoreCase(developerPayload);
        }
        return false;
    }

    public void checkSetup() {
        if (getHelper() == null) {
            log("Need setup helper");
        }
    }

    /**
     * After disposeBilling sets helper to null, this rebuilds the map if needed and restarts setup
     * with the Activity from init.
     */
    public OpenIabHelper getHelper() {
        if (helper == null) {
            log("BillingModule getHelper: setupIabHelper");
            if (purchasesBySku == null)
                purchasesBySku = new HashMap<String, Purchase>();
            setupHelper(activity);
        }
        return helper;
    }

    /**
     * Runs only when nothing is marked in progress and setup has succeeded. Results go through the
     * same inventoryListener as at setup, so every owned purchase is sent for approval again.
     */
    public void runInventoryCheck() {
        if (!inventoryInProgress && helper != null && helper.setupSuccessful()) {
            try {
                inventoryInProgress = true;
                log("BillingModule -> runInventoryCheck");
                getHelper().queryInventoryAsync(inventoryListener);
            } catch (IllegalStateException e) {
                log(String.format("%s: %s", "BillingModule -> runInventoryCheck -> get inventory error", e.getLocalizedMessage()));
            }
        }
    }

    /**
     * The helper is disposed only when nothing is in progress, but its reference and the map are
     * cleared either way, so the next getHelper call starts a fresh setup.
     */
    public void disposeBilling() {
        if (helper != null && !inventoryInProgress) {
            log("BillingModule -> disposeBilling");
            helper.dispose();
        }
        helper = null;
        purchasesBySku.clear();
    }
}
