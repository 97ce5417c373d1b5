/*
 * Abstract store for billing purchases: subclasses implement insert, delete and read, and
 * insertPurchases wraps each Purchase before inserting it.
 */
package ru.quavinia.android.database;

import com.android.billingclient.api.Purchase;

import java.util.List;

import ru.quavinia.android.vo.CachedPurchase;

public abstract class PurchaseDao {

    public abstract void insertPurchase(CachedPurchase purchase);

    public abstract void deleteByPurchase(Purchase purchase);

    public void insertPurchases(Purchase... purchases) {
        for (final Purchase purchase : purchases) {
            // Only the first product id is kept, and an empty product list makes get(0) throw.
            insertPurchase(new CachedPurchase(purchase.getProducts().get(0), purchase));
        }
    }

    public abstract List<CachedPurchase> getAll();

}
