/*
 * Divider decoration that replaces the default DividerItemDecoration drawable with the one
 * DrawableUtils builds for the context, keeping the given orientation.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.DividerItemDecoration;

import ru.quavinia.android.utils.DrawableUtils;

public class PaddingDividerItemDecorator extends DividerItemDecoration {

    private Drawable divider;

    public PaddingDividerItemDecorator(Context context, int orientation) {
        super(context, orientation);
        divider = DrawableUtils.createDividerDrawable(context);
        setDrawable(divider);
    }
}
