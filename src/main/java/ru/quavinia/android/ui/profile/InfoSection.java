/*
 * Lists label and value pairs as rows of a titled profile section, one row per Info. The list
 * comes from the constructor or is replaced by setInfos, and isSelectable tells the base section
 * which rows respond to taps.
 */
package ru.quavinia.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.List;

public class InfoSection extends BaseSection {

    /**
     * Must not be null, since getContentCount calls size on it.
     */
    private List<Info> infos;

    public InfoSection(int titleRes, int subtitleRes, boolean showAction, List<Info> infos, SectionOnClickListener clickListener) {
        super(titleRes, subtitleRes, showAction, clickListener);
        this.infos = infos;
    }

    public InfoSection(int titleRes, boolean showAction, List<Info> infos, SectionOnClickListener clickListener) {
        super(titleRes, showAction, clickListener);
        this.infos = infos;
    }

    @Override
    public int getContentCount() {
        // One row per entry; for example three infos give three rows at positions 0 to 2, which
        // both isSelectable and the bind use as list indexes.
        return infos.size();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_profile_info;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ContentViewHolder(view);
    }

    @Override
    public boolean isSelectable(int position) {
        // Selectability comes from the entry's own flag, which is false for entries made by of.
        return infos.get(position).clickable;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContentViewHolder) holder).bind(infos.get(position));
    }

    public void setInfos(List<Info> list) {
        infos = list;
    }

    /**
     * Built only through the two factories: of always gives a non-clickable entry, while
     * ofClickable lets the caller choose.
     */
    static class Info {
        private final int titleRes;
        private final CharSequence value;
        private boolean clickable;

        private Info(int titleRes, CharSequence value, boolean clickable) {
            this.titleRes = titleRes;
            this.value = value;
            this.clickable = clickable;
        }

        static Info of(int titleRes, CharSequence value) {
            return new Info(titleRes, value, false);
        }

        static Info ofClickable(int titleRes, CharSequence value, boolean clickable) {
            return new Info(titleRes, value, clickable);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private final TextView subtitleView;
        private final TextView valueView;

        ContentViewHolder(View view) {
            super(view);

            subtitleView = view.findViewById(R.id.subtitle);
            valueView = view.findViewById(R.id.value);
        }

        public void bind(Info info) {
            // The title is a string resource id, while the value is already text.
            subtitleView.setText(info.titleRes);
            valueView.setText(info.value);
        }
    }
}
