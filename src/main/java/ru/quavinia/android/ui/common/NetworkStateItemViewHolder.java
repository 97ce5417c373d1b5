/*
 * Row holder for the network state item, built only through create. create inflates the layout
 * against the parent without attaching it, and leaves the attaching to RecyclerView.
 */
package ru.quavinia.android.ui.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

public class NetworkStateItemViewHolder extends RecyclerView.ViewHolder {

    private NetworkStateItemViewHolder(View view) {
        super(view);
    }


    public static NetworkStateItemViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.network_state_item, parent, false);
        return new NetworkStateItemViewHolder(view);
    }

}
