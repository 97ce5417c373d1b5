package ru.quavinia.android.utils.interfaces;

/**
 * Click callback for list items, given the item and its position.
 */
public interface OnRecyclerViewClickCallback<T> {
    public void onItemClick(T itemModel, int index);

    /** A long press on an item (the settings list's hook); nothing by default. */
    default void onItemLongClick(T itemModel, int index) {
    }

    /** A double tap on an item (the settings list's hook); nothing by default. */
    default void onItemDoubleClick(T itemModel, int index) {
    }
}
