/*
 * Stand-in for OpenIAB's store helper (org.onepf:openiab, which no registry serves), with the
 * members the app calls. No app store can be reached here: setup ends with "billing unavailable",
 * and every purchase, inventory query and consumption answers unpaid. Nothing in the app can make
 * it grant a purchase.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;

public class OpenIabHelper {

    private static final IabResult UNAVAILABLE =
            new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No app store can be reached");

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Context and options are ignored here; the library's helper uses them to find and check a
     * store.
     */
    public OpenIabHelper(Context context, Options options) {
    }

    /** Ends, on the main thread, with the store found unavailable. */
    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        // No store is searched here; the library's setup looks through the installed stores before
        // it answers.
        handler.post(() -> listener.onIabSetupFinished(UNAVAILABLE));
    }

    /** Never true: no store was set up. */
    public boolean setupSuccessful() {
        return false;
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        throw new IllegalStateException("IAB helper is not set up");
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        handler.post(() -> listener.onIabPurchaseFinished(UNAVAILABLE, null));
    }

    public void consumeAsync(final org.onepf.oms.appstore.googleUtils.Purchase purchase,
                             final IabHelper.OnConsumeFinishedListener listener) {
        handler.post(() -> listener.onConsumeFinished(purchase, UNAVAILABLE));
    }

    /**
     * Does nothing here; the library's dispose releases the chosen store's billing service.
     */
    public void dispose() {
    }

    /** The helper's options: the store keys and the search and verify modes. */
    public static class Options {
        final java.util.Map<String, String> storeKeys;
        final int verifyMode;
        final int storeSearchStrategy;

        Options(java.util.Map<String, String> storeKeys, int verifyMode, int storeSearchStrategy) {
            this.storeKeys = storeKeys;
            this.verifyMode = verifyMode;
            this.storeSearchStrategy = storeSearchStrategy;
        }

        public static class Builder {
            private final java.util.Map<String, String> storeKeys = new java.util.HashMap<>();
            private int verifyMode;
            private int storeSearchStrategy;

            public Builder setVerifyMode(int verifyMode) {
                this.verifyMode = verifyMode;
                return this;
            }

            public Builder setStoreSearchStrategy(int storeSearchStrategy) {
                this.storeSearchStrategy = storeSearchStrategy;
                return this;
            }

            public Builder addStoreKey(String storeName, String publicKey) {
                storeKeys.put(storeName, publicKey);
                return this;
            }

            public Options build() {
                return new Options(new java.util.HashMap<>(storeKeys), verifyMode, storeSearchStrategy);
            }
        }
    }
}
