/*
 * A Section with exactly one status row followed by the shared footer view. Text given to
 * setStatus appears on the next bind. Taps on the action view, and also on the text when
 * showAction is true, are passed to the listener's onClick2.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.ui.common.FooterViewHolder;
import ru.quavinia.android.widget.Section;

class StatusSection extends Section {

    public interface SectionOnClickListener {
        void onClick2();
    }

    private final SectionOnClickListener listener;
    /**
     * Passed to bind as isMyProfile. It decides both whether the action view is visible and
     * whether the text can be tapped.
     */
    private final boolean showAction;

    private String status;

    public StatusSection(boolean showAction, SectionOnClickListener listener) {
        super();
        this.showAction = showAction;
        this.listener = listener;
    }

    @Override
    public int getContentCount() {
        // There is always one row, even while status is null.
        return 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_status;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ViewHolder(view);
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
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(status, showAction);
    }

    public void setStatus(String status) {
        // This triggers no redraw, so the new text appears only when the row is bound again.
        this.status = status;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView, View.OnClickListener {

        private TextView textView;
        private View actionView;

        public ViewHolder(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.text);
            this.actionView = (View) view.findViewById(R.id.action);
        }

        public void bind(String text, boolean isMyProfile) {
            this.textView.setText(text);
            // Passing null when the text should not be clickable also removes a listener left on a
            // recycled view.
            this.textView.setOnClickListener(isMyProfile ? this : null);
            // INVISIBLE keeps the action's space in the layout, so the text keeps the same
            // position in both modes.
            this.actionView.setVisibility(isMyProfile ? View.VISIBLE : View.INVISIBLE);
            this.actionView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A null listener makes every tap do nothing.
            if (listener != null) {
                listener.onClick2();
            }
        }
    }
}
