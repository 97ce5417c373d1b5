/*
 * Common base for a store billing backend bound to one Activity: subclasses start purchases and
 * subscriptions, query owned purchases and SKU details, and report results through LiveData
 * streams of purchases, statuses and SKU lists. The nested State, PurchaseInfo and Status types
 * are the values those streams carry, and isPremium tells premium products from others by their
 * id.
 */
package ru.quavinia.android.repository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import java.util.List;

public abstract class PayInfoController {
    /**
     * Public and set once by the constructor; a subclass passes it on when it starts a store
     * purchase flow.
     */
    public Activity activity;

    /**
     * A Status carries one of these values, covering both the connection and the outcome of a
     * purchase.
     */
    public enum State {
        DISCONNECTED, READY, PROCESSING,
        USER_CANCELED, SUCCESS, ERROR, UNAVAILABLE, NETWORK_ERROR, LAUNCH_BILLING_FLOW_ERROR
    }

    /**
     * The fields are package-private, so code in this package can fill those that have no setter;
     * no constructor or setter here sets price.
     */
    public static class PurchaseInfo {
        String orderId;
        String productId;
        String purchaseToken;
        String packageName;

        String price;
        String currency;

        /**
         * Boxed, so it stays null until setPurchaseTime is called.
         */
        Long purchaseTime;

        String receipt;

        /**
         * The store's purchase record as JSON (Purchase.getOriginalJson() for Google Play); null
         * when the record was built without it.
         */
        String originalJson;

        public PurchaseInfo(final String orderId, final String productId, final String purchaseToken, final String packageName) {
            this.orderId = orderId;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.packageName = packageName;

        }

        public PurchaseInfo(final String orderId, final String productId, final String purchaseToken, final String packageName,
                            final String originalJson) {
            // Delegates to the four-argument constructor, so the two differ only in originalJson.
            this(orderId, productId, purchaseToken, packageName);
            this.originalJson = originalJson;
        }

        public String getReceipt() {
            return receipt;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPrice() {
            return price;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getCurrency() {
            return currency;
        }

        public Long getPurchaseTime() {
            return purchaseTime;
        }

        public String getProductId() {
            return productId;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getOriginalJson() {
            return originalJson;
        }

        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPurchaseTime(Long purchaseTime) {
            this.purchaseTime = purchaseTime;
        }
    }

    /**
     * code stays 0 and purchaseInfo null unless the constructor that takes them is used;
     * purchaseInfo has no getter, so only code in this package can read it.
     */
    public static class Status {

        State state;
        String message;
        int code;
        PurchaseInfo purchaseInfo;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public State getState() {
            return state;
        }

        public Status(final State state) {
            this.state = state;
        }

        public Status(final State state, final String message) {
            this.state = state;
            this.message = message;
        }

        public Status(final State state, final String message, final int code) {
            this.state = state;
            this.message = message;
            this.code = code;
        }

        public Status(final State state, final String message, final PurchaseInfo purchaseInfo) {
            this.state = state;
            this.message = message;
            this.purchaseInfo = purchaseInfo;
        }
    }

    public PayInfoController(Activity activity) {
        this.activity = activity;
    }

    public static boolean isPremium(String productId) {
        // A case-sensitive substring test: "gold_premium_12" is premium and "Premium_1" is not; a
        // null id throws NullPointerException.
        return productId.contains("premium") ;
    }

    public abstract void startPurchase(String productId);

    public abstract int getConnectionState();

    /**
     * Purchases made through the purchase flow, each tied to its invoice (a new invoice to report).
     */
    public abstract LiveData<PurchaseInfo> getProductsLiveData();

    public abstract LiveData<Status> getStatusLiveData();

    public abstract LiveData<ResponseSkus> getSkusLiveData();

    /**
     * Purchases found by queryPurchases that still wait for their invoice (unprocessed payments).
     */
    public abstract LiveData<PurchaseInfo> getErrorLiveData();

    public abstract boolean isReady();

    public abstract void subscribe(String productId, String type);

    public abstract void restorePurchase(String productId, String type);

    public abstract void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    public abstract void queryPurchases();

    public abstract void querySkuDetails(List<String> productIds);

    public abstract void disconnect();

}
