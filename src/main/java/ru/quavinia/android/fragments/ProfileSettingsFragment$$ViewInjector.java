/*
 * Binds the fragment's location button: inject looks up the required view btn_change_location in
 * the source and gives it a debouncing click listener that calls changeLocation on the target,
 * while reset releases nothing.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class ProfileSettingsFragment$$ViewInjector<T extends ProfileSettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btn_change_location, "method 'changeLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.changeLocation();
      }
    });
  }

  @Override public void reset(T target) {
  }
}
