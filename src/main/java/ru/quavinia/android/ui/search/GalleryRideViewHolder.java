/*
 * Builds a single card row from the gallery_ride layout for a RecyclerView. create() inflates the
 * row and stores the caller's listener, and bind() attaches that listener to the whole row and
 * removes the card's elevation.
 */
package ru.quavinia.android.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

public class GalleryRideViewHolder extends RecyclerView.ViewHolder {

    private CardView cardView;
    private final View.OnClickListener clickListener;


    private GalleryRideViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        itemView.findViewById(R.id.text);
        cardView = itemView.findViewById(R.id.card_view);
        clickListener = listener;
    }

    /**
     * The only way to build the holder, since the constructor is private.
     */
    public static GalleryRideViewHolder create(ViewGroup parent, View.OnClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_ride, parent, false);
        return new GalleryRideViewHolder(view, listener);
    }

    public void bind() {
        itemView.setOnClickListener(clickListener);
        // Elevation is reset on every bind, so any value from the layout is overridden.
        cardView.setCardElevation(0);
    }

}
