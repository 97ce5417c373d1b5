package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide helpers: whether a load may start for a context (Glide refuses a destroyed activity),
 * and the rounded-corner option of the gallery thumbnails.
 */
public final class GlideHelper {

    private GlideHelper() {
    }

    /** False for null and for an activity (or a context wrapping one) that is finishing or destroyed. */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            Context next = ((ContextWrapper) base).getBaseContext();
            if (next == null || next == base) {
                break;
            }
            base = next;
        }
        if (base instanceof Activity) {
            Activity activity = (Activity) base;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static boolean canLoadImages(Context context) {
        return isContextValid(context);
    }

    public static RequestOptions roundedCorners(int radiusPx) {
        return RequestOptions.bitmapTransform(new RoundedCorners(radiusPx));
    }

    public static RequestOptions roundedCornersOptions(int radiusPx) {
        return roundedCorners(radiusPx);
    }
}
