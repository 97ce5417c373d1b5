/*
 * Holds the profile info footer row. As an EmptySpacesView it gets zero offsets from
 * GridSpacesItemDecoration, and getLayoutId gives the layout to inflate for it.
 */
package ru.quavinia.android.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

public class FooterViewHolder extends RecyclerView.ViewHolder implements EmptySpacesView {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    public static int getLayoutId() {
        return R.layout.item_profile_info_footer;
    }

}
