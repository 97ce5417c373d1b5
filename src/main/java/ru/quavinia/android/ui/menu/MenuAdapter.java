/*
 * Shows a truncated list of stories in a RecyclerView using ListAdapter, which diffs each new list
 * against the current one. submitStories cuts the input down to at most maxStory entries and
 * submits the result. Every item is expected to be a Story: getItemViewType maps it to view type
 * 3, and onCreateViewHolder turns that type into a StoryViewHolder.
 */
package ru.quavinia.android.ui.menu;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.ui.common.BaseViewHolder;
import ru.quavinia.android.vo.BaseItem;
import ru.quavinia.android.vo.Story;

class MenuAdapter extends ListAdapter<BaseItem, BaseViewHolder> {

    MenuAdapter(MenuOnCallback menuOnCallback) {
        // The diff callback hands both questions to the items themselves: isSameItem decides
        // whether two entries are the same row, and isSameContent decides whether that row needs
        // rebinding.
        super(new DiffUtil.ItemCallback<BaseItem>() {
            @Override
            public boolean areContentsTheSame(BaseItem oldItem, BaseItem newItem) {
                return oldItem.isSameContent(newItem);
            }

            @Override
            public boolean areItemsTheSame(BaseItem oldItem, BaseItem newItem) {
                return oldItem.isSameItem(newItem);
            }
        });
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // 3 is the only type getItemViewType produces, for Story items, so any other value
            // means the two methods have drifted apart.
            case 3:
                return StoryViewHolder.create(parent);
            default:
                throw new IllegalArgumentException("Invalid viewType " + viewType);
        }
    }

    void submitStories(List<Story> input, int maxStory) {
        List<BaseItem> stories = new ArrayList<>();

        // A null input leaves the list empty, so submitting it clears every story from the screen.
        if (input != null) {

            // Math.min keeps subList within bounds: 10 stories with maxStory 4 keep the first 4,
            // and 2 stories with maxStory 4 keep both. A negative maxStory makes subList throw
            // IndexOutOfBoundsException.
            stories.addAll(input.subList(0, Math.min(input.size(), maxStory)));

            int position = stories.size();

            for(int i = 0; i < stories.size(); i++) {
                if (((Story) stories.get(i)).getReaded() || i >= maxStory) {
                    position = i;
                    break;
                }
            }

        }

        super.submitList(stories);
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = getItem(position);
        // Anything other than a Story throws, so only Story instances may be submitted to this
        // adapter.
        if (item instanceof Story) {
            return 3;
        } else {
            throw new IllegalArgumentException("Invalid position " + position);
        }
    }

    public interface MenuOnCallback {

    }
}
