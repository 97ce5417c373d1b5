/*
 * Holds the adapter's item list, which is null until the first set or add, and refreshes the whole
 * RecyclerView on each change.
 */
package ru.quavinia.android.ui.common;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> items = null;

    public void addItems(List<T> list) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Keeps the given list itself, so a later addItems appends into that same list.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
