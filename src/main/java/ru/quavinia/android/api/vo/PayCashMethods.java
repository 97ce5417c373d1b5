/*
 * Wraps the methods array as PaymentMethod objects; getMethods returns it, or null if absent.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.PaymentMethod;

public class PayCashMethods {

    @SerializedName("methods")
    private List<PaymentMethod> methods;


    public List<PaymentMethod> getMethods() {
        return methods;
    }
}
