/*
 * Holds the views of one search result row. It binds nothing itself, so every field stays null
 * until the creating code assigns it.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchViewHolder {
    public ImageView photoImage;
    public View topView;
    public View middleView;
    public View bottomView;
    public TextView firstText;
    public TextView secondText;
    public View footerView;
    public ImageView badgeImage;
    public View divider;
}
