/*
 * Abstract paged adapter that also acts as the section callback for SectionItemDecorator. It
 * supplies a sticky date header view and binds its text from getHeaderId for each position.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.ui.widget.SectionItemDecorator;

public abstract class PagedStickyTimeAdapter<T, VH extends RecyclerView.ViewHolder> extends PagedListAdapter<T, VH> implements SectionItemDecorator.SectionCallback<CharSequence> {

    private TextView headerTextView;


    protected PagedStickyTimeAdapter(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    @Override
    public View createHeaderView(RecyclerView parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_sticky_header_date, parent, false);
        headerTextView = layout.findViewById(android.R.id.text1);
        return layout;
    }

    /**
     * Writes into the text view of the most recently created header, so createHeaderView must have
     * been called first.
     */
    @Override
    public void bindHeader(int position) {
        CharSequence dateTime = getHeaderId(position, headerTextView);
        headerTextView.setText(dateTime);
    }

}
