/*
 * Immutable pairing of a store SKU with an invoice id, set once through the constructor.
 */
package ru.quavinia.android.vo;

public class SkuInvoice {

    private String sku;
    private Long invoiceId;

    public SkuInvoice(String sku, Long invoiceId) {
        this.sku = sku;
        this.invoiceId = invoiceId;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public String getSku() {
        return sku;
    }
}
