/*
 * ButterKnife injector for AttachFileFragment. inject finds image_preview and assigns it to the
 * target's imagePreview field, and wires the send and cancel views to sendAttachment and
 * closeFragment through debouncing click listeners. reset clears the field again.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class AttachFileFragment$$ViewInjector<T extends ru.quavinia.android.fragments.AttachFileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_preview, "field 'imagePreview'");
    target.imagePreview = finder.castView(view, R.id.image_preview, "field 'imagePreview'");
    // findRequiredView fails when the view is absent, so the layout must contain both send and
    // cancel.
    view = finder.findRequiredView(source, R.id.send, "method 'send'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendAttachment();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.closeFragment();
        }
      });
  }

  @Override public void reset(T target) {
    target.imagePreview = null;
  }
}
