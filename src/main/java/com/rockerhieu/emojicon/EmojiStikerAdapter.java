/*
 * Adapts a list or array of Emojicon items to list or grid cells. Each cell is inflated from one
 * layout and shows the item's emoji text in an EmojiconTextView, and recycled cells are reused
 * through a view holder.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;

class EmojiStikerAdapter extends ArrayAdapter<Emojicon> {
    /**
     * This flag is applied to each EmojiconTextView only when the cell is first inflated. Recycled
     * cells keep the value they were built with, so changing the field later would not affect
     * existing views.
     */
    private boolean useSystemDefault = false;
    public EmojiStikerAdapter(Context context, List<Emojicon> data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_stiker_item, data);
        this.useSystemDefault = useSystemDefault;
    }

    public EmojiStikerAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_stiker_item, data);
        this.useSystemDefault = useSystemDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh cell is inflated and has its text view looked up. Recycled cells reuse the
        // holder stored in the view's tag, so binding skips findViewById; the tag must be set
        // before the lookup that follows.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emojicon_stiker_item, null);
            ViewHolder holder = new ViewHolder();
            holder.emojiconText = (EmojiconTextView) convertView.findViewById(R.id.emojicon_stiker_icon);
            holder.emojiconText.setUseSystemDefault(useSystemDefault);
            convertView.setTag(holder);
        }

        Emojicon emojicon = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.emojiconText.setText(emojicon.getEmoji());
        return convertView;
    }

    class ViewHolder {
        EmojiconTextView emojiconText;
    }
}
