/*
 * Binds the GalleryViewHolder image and hint text to the views with the foto and
 * gallery_photo_casper_tv ids under a source view. Both lookups are required, and reset nulls both
 * fields.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class GalleryViewHolder$$ViewInjector<T extends GalleryViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.foto, "field 'image'");
    target.image = finder.castView(view, R.id.foto, "field 'image'");
    view = finder.findRequiredView(source, R.id.gallery_photo_casper_tv, "field 'avatarViewHint'");
    target.avatarViewHint = finder.castView(view, R.id.gallery_photo_casper_tv, "field 'avatarViewHint'");
  }

  @Override public void reset(T target) {
    target.image = null;
    target.avatarViewHint = null;
  }
}
