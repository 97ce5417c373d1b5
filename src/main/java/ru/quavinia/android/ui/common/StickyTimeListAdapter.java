/*
 * Gives a PagedListAdapter the same sticky date header support: it inflates the header layout,
 * keeps its text1 view, and fills it with getHeaderId's text on bindHeader. bindHeader depends on
 * createHeaderView having run first, and it always writes into the most recently created header
 * view.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.ui.widget.SectionItemDecorator;

public abstract class StickyTimeListAdapter<T, VH extends RecyclerView.ViewHolder> extends PagedListAdapter<T, VH> implements SectionItemDecorator.SectionCallback<CharSequence> {
    private TextView headerText;

    protected StickyTimeListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    @Override
    public View createHeaderView(RecyclerView parent) {
        View header = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_sticky_header_date, parent, false);
        headerText = header.findViewById(android.R.id.text1);
        return header;
    }

    @Override
    public void bindHeader(int position) {
        CharSequence time = getHeaderId(position, headerText);
        headerText.setText(time);
    }
}
