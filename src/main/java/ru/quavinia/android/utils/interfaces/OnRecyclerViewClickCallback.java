package ru.quavinia.android.utils.interfaces;

/**
 * Click callback for list items, given the item and its position.
 */
public interface OnRecyclerViewClickCallback<T> {
    public void onItemClick(T itemModel, int index);
}
