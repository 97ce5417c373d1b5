/*
 * Plain Gson target shared by several payment replies. Fields that the answering call does not
 * send stay null, or false for the boolean.
 */
package ru.quavinia.android.model.cash;

import com.google.gson.annotations.SerializedName;

import ru.quavinia.android.model.common.Error;

/**
 * A payment reply of the query-style API, read after the legacy unwrap: pay-info gives an invoice
 * with the user's coins and the price (both as strings); android-pay-invoice gives its result;
 * a refused call gives the error.
 */
public class ResultPay {
    @SerializedName("error")
    private Error error;
    @SerializedName("invoice_id")
    private String invoiceId;
    /**
     * Kept as the string the server sends; no number is parsed here.
     */
    @SerializedName("money")
    private String money;
    @SerializedName("price")
    private String price;
    @SerializedName("result")
    private boolean success;

    public Error getError() {
        return error;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    /** The coins the user has. */
    public String getMoney() {
        return money;
    }

    public String getPrice() {
        return price;
    }

    /** Whether the server accepted the store's receipt. */
    public boolean isSuccess() {
        return success;
    }
}
