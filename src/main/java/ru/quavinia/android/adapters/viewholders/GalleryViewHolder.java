/*
 * Holds a gallery cell's image and hint text, both bound by ButterKnife from the view given to the
 * constructor.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GalleryViewHolder {

    public ImageView image;
    public TextView avatarViewHint;

    public GalleryViewHolder(View v) {
        ButterKnife.inject(this, v);
    }

}
