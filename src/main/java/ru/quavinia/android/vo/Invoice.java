/*
 * Gson-read invoice data. Price and money are boxed Integers that stay null when the server omits
 * them, so unboxing them for arithmetic would throw.
 */
package ru.quavinia.android.vo;

import com.google.gson.annotations.SerializedName;

/**
 * A payment invoice: its id, price and the user's money.
 */
public class Invoice {
    @SerializedName("invoice_id")
    private Long invoiceId;
    @SerializedName("price")
    private Integer price;
    @SerializedName("money")
    private Integer money;

    public Long getInvoiceId() {
        return invoiceId;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getMoney() {
        return money;
    }
}
