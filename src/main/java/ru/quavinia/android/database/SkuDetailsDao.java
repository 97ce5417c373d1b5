/*
 * Abstract store for product details, whose insertDetails merges fresh billing details with the
 * stored purchase flag before subclasses write the row.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import ru.quavinia.android.vo.AugmentedSkuDetails;

public abstract class SkuDetailsDao {

    public abstract LiveData<List<AugmentedSkuDetails>> getByType(String type);

    public abstract AugmentedSkuDetails getBySku(String sku);

    public abstract void insertSkuDetails(AugmentedSkuDetails augmentedSkuDetails);

    public void insertDetails(SkuDetails skuDetails, String type) {
        final AugmentedSkuDetails details = getBySku(skuDetails.getSku());
        // The existing can-purchase flag for this sku is kept, with true as the default when no
        // row exists. A stored false stays false after a refresh, and a new sku starts as true.
        final boolean canPurchase = details == null || details.getCanPurchase();

        insertSkuDetails(new AugmentedSkuDetails(canPurchase, skuDetails.getSku(), skuDetails.getType(), skuDetails.getPrice(),
                skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getOriginalJson(), type));
    }

}
