/*
 * Adds sticky date header views to a ListAdapter by inflating one header layout and writing the
 * text from getHeaderId into its text1 view. createHeaderView must run before bindHeader, because
 * headerText is only set there. Each newly created header view replaces the one bindHeader writes
 * to.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.ui.widget.SectionItemDecorator;

public abstract class StickyTimeAdapter<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH> implements SectionItemDecorator.SectionCallback<CharSequence> {
    private TextView headerText;

    protected StickyTimeAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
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
