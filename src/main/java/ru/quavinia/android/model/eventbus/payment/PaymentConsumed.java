/*
 * Event wrapping one in-app Purchase object, which is set once in the constructor and exposed as a
 * final field.
 */
package ru.quavinia.android.model.eventbus.payment;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class PaymentConsumed {

    public final Purchase purchase;

    public PaymentConsumed(Purchase purchase) {
        this.purchase = purchase;
    }
}
