/*
 * Builds drawables for lists and avatars: a horizontal divider inset on both sides, a circular
 * bitmap, and a bitmap with rounded corners.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.dating.mylove.R;

public class DrawableUtils {

    public static Drawable createDividerDrawable(Context context) {
        int horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // The platform divider is inset left and right by the activity margin in whole pixels, so
        // its line stops short of both edges.
        return new InsetDrawable(ContextCompat.getDrawable(context, android.R.drawable.divider_horizontal_bright),
                horizontalPadding, 0, horizontalPadding, 0);
    }

    public static Drawable createRoundedDrawable(Resources resources, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // setCircular sets the corner radius to half the shorter side, e.g. 100 by 80 pixels gives
        // radius 40.
        drawable.setCircular(true);
        return drawable;
    }

    public static Drawable createRoundedDrawableWithRadius(Resources resources, Bitmap bitmap, int radiusRes) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // getDimension scales the resource by screen density into a float, e.g. 8dp at density 2
        // gives a 16 pixel radius.
        drawable.setCornerRadius(resources.getDimension(radiusRes));
        return drawable;
    }
}
