/*
 * Selects a spinner row by scanning the adapter from index 0 and stopping at the first match,
 * found either by predicate or by equals. When nothing matches, the current selection stays as it
 * was.
 */
package ru.quavinia.android.utils;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.common.base.Predicate;

public class SpinnerHelper {

    public static <T> void selectMatching(Spinner spinner, ArrayAdapter<T> adapter, Predicate<T> selector) {
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            T item = adapter.getItem(i);
            if (selector.apply(item)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * item must be non-null because equals is called on it; null adapter entries are simply
     * skipped as non-matching.
     */
    public static <T> void selectItem(Spinner spinner, ArrayAdapter<T> adapter, T item) {
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (item.equals(adapter.getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
