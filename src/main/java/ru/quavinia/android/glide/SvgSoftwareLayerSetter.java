/*
 * Puts the target's image view on a software layer when an SVG PictureDrawable arrives and takes
 * the layer off when the load fails. Only targets that wrap an ImageView are touched. Both
 * callbacks return false, so Glide still sets the drawable or the error placeholder itself.
 */
package ru.quavinia.android.glide;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Listener of the SVG loads: a Picture is drawn only on a software layer, so the image view gets
 * one when the picture arrives and gives it back when the load fails. Glide still sets the result.
 */
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        setLayerType(target, View.LAYER_TYPE_NONE);
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        // This runs before Glide hands the drawable to the target, so the first draw already uses
        // the software layer.
        setLayerType(target, View.LAYER_TYPE_SOFTWARE);
        return false;
    }

    private static void setLayerType(Target<PictureDrawable> target, int layerType) {
        // A target without a view falls through and nothing changes.
        if (target instanceof ImageViewTarget) {
            ((ImageViewTarget<?>) target).getView().setLayerType(layerType, null);
        }
    }
}
