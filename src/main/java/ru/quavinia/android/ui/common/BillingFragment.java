/*
 * Progress fragment base whose logSkuDetails reports purchase details to analytics through
 * AnalyticsUtils.trackPurchase.
 */
package ru.quavinia.android.ui.common;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.vo.AugmentedSkuDetails;

public abstract class BillingFragment extends ProgressFragment {

    protected void logSkuDetails(AugmentedSkuDetails skuDetails) {
        AnalyticsUtils.trackPurchase(skuDetails);
    }
}
