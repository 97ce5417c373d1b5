/*
 * Holds a static lookup table from integer keys to string identifiers; SparseArray.get returns
 * null for any key other than 100, 300, 500 or 1000.
 */
package ru.quavinia.android.billing;

import android.util.SparseArray;

import java.util.ArrayList;

public final class Config {

    static {
        new ArrayList<String>() {{
            add("coins_100_1");
            add("coins_200");
            add("coins_300");
            add("coins_500");
            add("coins_1000_1");
            add("coins_5000");
            add("coins_10000");
        }};
    }

    /**
     * Filled once, at class initialisation, by the instance initialiser of an anonymous subclass.
     */
    public static final SparseArray<String> surprises = new SparseArray<String>() {{
        put(100, "surprise_100");
        put(300, "surprise_300");
        put(500, "surprise_500");
        put(1000, "surprise_1000");
    }};
}
