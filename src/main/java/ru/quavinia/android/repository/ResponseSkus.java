/*
 * Gson-mapped SKU list for one market; skus starts as an empty list, so entries can be added to a
 * new instance right away.
 */
package ru.quavinia.android.repository;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResponseSkus {

    @SerializedName("market")
    public String market;

    @SerializedName("skus")
    public List<SkuInfo> skus = new ArrayList<>();

    public void addSku(String itemId, String type, Long amount, String market) {
        // The market argument goes into the SkuInfo, not into the market field.
        skus.add(new SkuInfo(itemId, type, amount, market));
    }

    public void addSkuInfo(SkuInfo skuInfo) {
        skus.add(skuInfo);
    }

    public void clearSkus() {
        skus.clear();
    }


}
