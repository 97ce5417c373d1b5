/*
 * Event pairing an IabResult with the Purchase it concerns; both fields are final and are set only
 * by the constructor.
 */
package ru.quavinia.android.model.eventbus.payment;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class PaymentRefused {

    public final IabResult iabResult;
    public final Purchase purchase;

    public PaymentRefused(IabResult iabResult, Purchase purchase) {
        this.iabResult = iabResult;
        this.purchase = purchase;
    }
}
