/*
 * Wraps the inflated up-button row and attaches the caller's click listener on each bind, so the
 * click comes from whoever builds the list.
 */
package ru.quavinia.android.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

/**
 * The search list's first row: the offer to raise one's own profile to the top of the search.
 */
class UpButtonViewHolder extends RecyclerView.ViewHolder {

    private final View.OnClickListener clickListener;

    private UpButtonViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
    }

    static UpButtonViewHolder create(ViewGroup parent, View.OnClickListener clickListener) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row itself when it
        // lays it out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_up, parent, false);
        return new UpButtonViewHolder(view, clickListener);
    }

    void bind() {
        itemView.setOnClickListener(clickListener);
    }
}
