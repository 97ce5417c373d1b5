/*
 * Row holder for a hidden visitor. create inflates the item layout, and bind shows only the time
 * of day of the guest's last visit. Every row bound by one holder uses the single click listener
 * that was given at creation.
 */
package ru.quavinia.android.ui.visitors;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.vo.Guest;

class HiddenViewHolder extends RecyclerView.ViewHolder {

    private final TextView lastVisitView;

    private final View.OnClickListener clickListener;

    private HiddenViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        lastVisitView = (TextView) itemView.findViewById(R.id.last_visit);
        this.clickListener = clickListener;
    }

    public static HiddenViewHolder create(ViewGroup container, View.OnClickListener clickListener) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // attachToRoot is false because RecyclerView adds the row itself. The container is still
        // passed so the row's layout parameters are resolved against it.
        View itemView = inflater.inflate(R.layout.item_hidden_visitor, container, false);
        return new HiddenViewHolder(itemView, clickListener);
    }

    public void bind(final Guest guest) {
        lastVisitView.setText(TimeUtils.formatTimeOfDay(guest.getLastTms()));
        itemView.setOnClickListener(clickListener);
    }
}
