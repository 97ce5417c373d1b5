/*
 * Shows one text note under a titled section header; setNote stores the text, which is read at the
 * next bind.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

class NoteSection extends BaseSection {

    private String note;

    NoteSection(int titleRes, boolean showAction, SectionOnClickListener clickListener) {
        super(titleRes, showAction, clickListener);
    }

    @Override
    public int getContentCount() {
        // Always one row, even when note is null, so the section stays present with empty text.
        return 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_note;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NoteViewHolder) holder).noteView.setText(note);
    }

    public void setNote(String note) {
        this.note = note;
    }

    private class NoteViewHolder extends RecyclerView.ViewHolder {
        private final TextView noteView;

        public NoteViewHolder(View view) {
            super(view);

            noteView = view.findViewById(R.id.text);
        }
    }
}
