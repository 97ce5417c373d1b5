/*
 * Binds a Story into an item_story row: the title text and color, a tap that opens StoryActivity
 * for the story's id, and an image loaded with Glide. The image load is skipped when the view's
 * context is an activity that is finishing or destroyed. The title and click handler are still set
 * in that case.
 */
package ru.quavinia.android.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dating.mylove.R;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.ui.common.BaseViewHolder;
import ru.quavinia.android.ui.story.StoryActivity;
import ru.quavinia.android.vo.Story;

class StoryViewHolder extends BaseViewHolder<Story> {

    private ImageView imageView;
    private TextView titleView;

    private StoryViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        titleView = itemView.findViewById(R.id.title);
    }

    public static StoryViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_story, parent, false);

        return new StoryViewHolder(view);
    }

    @Override
    public void bind(Story story) {
        // Dark stories get a black_87 title and all others get white85.
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(),
                story.getDark() ? R.color.black_87: R.color.white85));
        itemView.setOnClickListener(v -> StoryActivity.start(v.getContext(),
                story.getStoryId()));

        if(isContextAlive(imageView.getContext())) {
            GlideApp.with(imageView)
                    .load(story.getImage())
                    .into(imageView);
        }

        titleView.setText(story.getTitle());
    }

    /**
     * Only activity contexts can be reported dead. A null context counts as dead, and any other
     * non-null context, such as an application context, counts as alive. isDestroyed is checked
     * only on API 17 and later, where the method exists.
     */
    public boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }
}
