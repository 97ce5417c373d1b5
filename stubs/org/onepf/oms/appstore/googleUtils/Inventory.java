/*
 * Stand-in for OpenIAB's Inventory (see org.onepf.oms.OpenIabHelper): the purchases a store owns;
 * no store is reached here, so it owns none.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>();
    }
}
