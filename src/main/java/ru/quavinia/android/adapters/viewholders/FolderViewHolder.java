/*
 * Holds one folder row's name, edit button, message indicator and category image, which
 * ButterKnife binds from the view given to the constructor.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FolderViewHolder {

    public TextView folderName;
    public ImageView folderEditButton;
    public TextView folderMessageInd;
    public ImageView folderCategoryImage;

    public FolderViewHolder(View v) {
        ButterKnife.inject(this, v);
    }
}
