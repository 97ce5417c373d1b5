/*
 * Generic listener that a list adapter reports row events to, passing the row's item of type T
 * and, for every method but onItemEdit, the row's position.
 */
package ru.quavinia.android.utils.interfaces;

/**
 * Clicks on the rows of the chat lists (contacts and folders), with the row's item.
 */
public interface OnArrayAdapterItemClick<T> {

    void onItemClick(T item, int position);

    void onItemLongClick(T item, int position);

    void onItemProfileClick(T item, int position);

    void onItemEdit(T item);

    void onAdapterItemClick(T item, int position);
}
