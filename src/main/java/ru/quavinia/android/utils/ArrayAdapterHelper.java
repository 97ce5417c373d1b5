package ru.quavinia.android.utils;

import android.widget.ArrayAdapter;

import java.util.Collection;

/**
 * ArrayAdapter.addAll for the platforms before Honeycomb, which lack it: the items are added one
 * by one, in order.
 */
public final class ArrayAdapterHelper {

    private ArrayAdapterHelper() {
    }

    public static <T> void addAll(ArrayAdapter<T> adapter, Collection<? extends T> items) {
        if (items == null) {
            return;
        }
        for (T item : items) {
            adapter.add(item);
        }
    }
}
