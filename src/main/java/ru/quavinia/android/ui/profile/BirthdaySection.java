/*
 * Profile list section with at most one row, which shows the birthday text and forwards clicks on
 * it to the listener given at construction.
 */
package ru.quavinia.android.ui.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.ui.common.EmptySpacesView;
import ru.quavinia.android.widget.Section;

class BirthdaySection extends Section {

    private View.OnClickListener clickListener;
    private String birthdayText;

    public BirthdaySection(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getContentCount() {
        // Null or empty text gives no row, so the section shows nothing until setBirthdayText
        // supplies non-empty text.
        return !TextUtils.isEmpty(birthdayText) ? 1 : 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_birthday;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        ((ViewHolder)holder).bind(birthdayText);
    }

    /**
     * Only stores the text; the row count and the binding read it on their next call.
     */
    public void setBirthdayText(String birthdayText) {
        this.birthdayText = birthdayText;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, EmptySpacesView {

        private final TextView counterView;
        public ViewHolder(View view) {
            super(view);
            counterView = view.findViewById(R.id.birthday_days_counter);
        }

        public void bind(String birthdayText) {
            counterView.setText(birthdayText);
            // Only the counter text is clickable, and its clicks reach the section's listener; a
            // null listener ignores them.
            counterView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null)
                clickListener.onClick(view);
        }
    }
}
