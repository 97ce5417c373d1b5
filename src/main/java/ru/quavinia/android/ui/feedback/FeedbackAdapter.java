/*
 * Feeds feedback categories into a RecyclerView as a flat list split into sticky-header sections.
 * Consecutive items with the same icon URL form one section, and the header text is looked up in a
 * map from icon URL to group name. SectionItemDecorator calls createHeaderView once and then
 * bindHeader for each position, reusing one cached TextView. Row clicks are forwarded to a
 * FeedbackCallback with the bound category.
 */
package ru.quavinia.android.ui.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.Map;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.ui.common.BaseAdapter;
import ru.quavinia.android.ui.widget.SectionItemDecorator;

class FeedbackAdapter extends BaseAdapter<FeedbackCategory, FeedbackAdapter.ViewHolder>
        implements SectionItemDecorator.SectionCallback<CharSequence> {

    /**
     * Keyed by a category's icon URL; stays null until setGroupNames is called.
     */
    private Map<String, String> groupNames;
    private FeedbackCallback callback;
    /**
     * Created by createHeaderView and rewritten by every bindHeader call, so createHeaderView must
     * run first.
     */
    private TextView stickyHeaderView;

    FeedbackAdapter(ArrayList<FeedbackCategory> categories, FeedbackCallback callback) {
        this.callback = callback;
        // The caller's list becomes the backing list directly.
        this.items = categories;
    }

    public void setCategories(ArrayList<FeedbackCategory> categories) {
        if (items == null) {
            int size = categories.size();
            items = new ArrayList<FeedbackCategory>(size);
        } else {
            // The copy matters when the caller passes the adapter's own list: clearing items would
            // otherwise empty the source before addAll.
            categories = new ArrayList<FeedbackCategory>(categories);
            items.clear();
        }
        items.addAll(categories);
        notifyDataSetChanged();
    }

    public void setGroupNames(Map<String, String> groupNames) {
        this.groupNames = groupNames;
    }

    @Override
    public boolean isSectionStart(int position) {
        // Sections depend on adjacency: for icon URLs [a, a, b, a] sections start at positions 0,
        // 2 and 3, so the caller must keep each group contiguous.
        return position == 0 || !getItem(position).getIconUrl().equals(getItem(position - 1).getIconUrl());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_feedback, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        holder.bind(getItem(pos));
    }

    @Override
    public View createHeaderView(RecyclerView parent) {
        //inflate your layout and return it
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_sticky_header_feedback, parent, false);

        stickyHeaderView = view.findViewById(android.R.id.text1);

        return view;
    }

    @Override
    public CharSequence getHeaderId(int adapterPosition, View stickyHeader) {
        // Returns an empty header before any map is set, and whatever the map holds (null if the
        // URL is absent) once it is set.
        return groupNames != null ? groupNames.get(getItem(adapterPosition).getIconUrl()) : "";
    }

    @Override
    public void bindHeader(int position) {
        //bind your header view here
        stickyHeaderView.setText(getHeaderId(position, stickyHeaderView));
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        FeedbackCategory category;

        public ViewHolder(final View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(android.R.id.text1);
        }

        public void bind(FeedbackCategory category) {
            // The category is kept so that a click reports the item currently bound to this
            // recycled holder, not the first one it showed.
            this.category = category;

            titleView.setText(category.getDescription());

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onCategoryClick(category);
            }
        }
    }

    interface FeedbackCallback {
        void onCategoryClick(FeedbackCategory category);
    }
}
