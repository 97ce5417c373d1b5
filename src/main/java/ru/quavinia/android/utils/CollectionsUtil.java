package ru.quavinia.android.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CollectionsUtil {

    /**
     * Returns a new list and leaves the argument unchanged; removeAll drops every null, not only
     * the first.
     */
    public static <T> List<T> removeNulls(List<T> list) {
        List<T> clearedList = new ArrayList<>(list);
        clearedList.removeAll(Collections.singleton(null));
        return clearedList;
    }

    /** A new list without the null and empty strings, e.g. the parts of an address to join. */
    public static List<String> removeEmpty(List<String> list) {
        List<String> clearedList = new ArrayList<>();
        for (String item : list) {
            if (item != null && !item.isEmpty()) {
                clearedList.add(item);
            }
        }
        return clearedList;
    }

}
