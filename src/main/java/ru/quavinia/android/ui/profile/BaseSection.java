/*
 * Supplies the shared header, empty-state and footer views for profile list sections, leaving the
 * item rows to subclasses. The header shows a title and, when showAction is set, an action view
 * whose click is forwarded to the section's listener. The empty row can replace its text with
 * textRes.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.FooterViewHolder;
import ru.quavinia.android.widget.Section;

abstract class BaseSection extends Section {

    /**
     * A textRes of 0 means no replacement text, and the empty row keeps the text already in its
     * view.
     */
    private final int titleRes;
    private final int textRes;
    protected final boolean showAction;
    private SectionOnClickListener clickListener;

    BaseSection(int titleRes, int textRes, boolean showAction,
                SectionOnClickListener clickListener) {
        this.titleRes = titleRes;
        this.textRes = textRes;
        this.showAction = showAction;
        this.clickListener = clickListener;
    }

    /**
     * Without a text resource, textRes is 0, so the empty row's text is left unchanged.
     */
    BaseSection(int titleRes, boolean showAction, SectionOnClickListener clickListener) {
        this.titleRes = titleRes;
        this.textRes = 0;
        this.showAction = showAction;
        this.clickListener = clickListener;
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.item_profile_note;
    }

    @Override
    public RecyclerView.ViewHolder createEmptyViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    @Override
    public int getFooterLayoutId() {
        return FooterViewHolder.getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.item_profile_info_header;
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder) {
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        if(textRes!=0) {
            emptyViewHolder.titleView.setText(textRes);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.bind(titleRes, showAction);
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(View view) {
        return new HeaderViewHolder(view, clickListener);
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public EmptyViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text);
        }
    }

    public interface SectionOnClickListener{
        void onSectionClick();
    }

    /**
     * Inner class, so each holder is tied to a section instance; the click listener is still
     * passed in and kept per holder.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements
            EmptySpacesView, View.OnClickListener{

        private final TextView titleView;
        private final View actionView;
        private final SectionOnClickListener clickListener;

        HeaderViewHolder(View view, SectionOnClickListener clickListener) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            actionView = view.findViewById(R.id.action);
            this.clickListener = clickListener;
        }

        /**
         * With showAction the action view gets this holder as its click listener; without it the
         * view is hidden, so the title alone remains.
         */
        public void bind(int titleRes, boolean showAction) {
            titleView.setText(titleRes);
            if (showAction) {
                actionView.setOnClickListener(this);
            } else {
                actionView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // A null listener turns the action click into a no-op.
            if(clickListener!=null) clickListener.onSectionClick();
        }
    }
}
