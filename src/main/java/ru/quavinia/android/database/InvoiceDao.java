/*
 * Contract for saving an invoice id for each sku and finding it by sku.
 */
package ru.quavinia.android.database;

import ru.quavinia.android.vo.SkuInvoice;

public interface InvoiceDao {

    void insert(SkuInvoice skuInvoice);

    SkuInvoice getBySku(String sku);
}
