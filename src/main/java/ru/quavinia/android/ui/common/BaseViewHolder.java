/*
 * View holder base whose subclasses fill their views from one item in bind.
 */
package ru.quavinia.android.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public abstract void bind(T item);
}
