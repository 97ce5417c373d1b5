/*
 * Binds the views of GetVIPFragment's layout to its package-private fields and clears them again.
 * inject looks up each view by id in the given source through the Finder, casts it where the field
 * has a narrower type than View, and sends the buy button's clicks to tryBuyVIP. reset nulls every
 * field that inject set. The fragment calls inject right after inflating its layout and calls
 * reset from onDestroyView, so the fields hold views only while the fragment's view exists.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class GetVIPFragment$$ViewInjector<T extends GetVIPFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, so the layout must contain every id listed
    // here. The string only names the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.buy_vip, "field 'submitButton' and method 'tryBuyVIP'");
    target.submitButton = finder.castView(view, R.id.buy_vip, "field 'submitButton'");
    // The listener goes on the same view just stored in submitButton. The debouncing base class
    // drops rapid repeat clicks, so a double tap does not call tryBuyVIP twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.tryBuyVIP();
      }
    });
    view = finder.findRequiredView(source, R.id.vip_title, "field 'vipTitle'");
    target.vipTitle = finder.castView(view, R.id.vip_title, "field 'vipTitle'");
    view = finder.findRequiredView(source, R.id.up_count, "field 'optionsSeek'");
    target.optionsSeek = finder.castView(view, R.id.up_count, "field 'optionsSeek'");
    view = finder.findRequiredView(source, R.id.profile_wait, "field 'mProfileWait'");
    // mProfileWait, mProfileSpace and timeLeftContainer are declared as plain View, so they are
    // assigned without a cast.
    target.mProfileWait = view;
    view = finder.findRequiredView(source, R.id.time_left, "field 'timeLeftView'");
    target.timeLeftView = finder.castView(view, R.id.time_left, "field 'timeLeftView'");
    view = finder.findRequiredView(source, R.id.profile_space, "field 'mProfileSpace'");
    target.mProfileSpace = view;
    view = finder.findRequiredView(source, R.id.pay_description, "field 'description'");
    target.description = finder.castView(view, R.id.pay_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.vip_position_7, "field 'vipPosition7'");
    target.vipPosition7 = finder.castView(view, R.id.vip_position_7, "field 'vipPosition7'");
    view = finder.findRequiredView(source, R.id.vip_position_25, "field 'vipPosition25'");
    target.vipPosition25 = finder.castView(view, R.id.vip_position_25, "field 'vipPosition25'");
    view = finder.findRequiredView(source, R.id.vip_position_50, "field 'vipPosition50'");
    target.vipPosition50 = finder.castView(view, R.id.vip_position_50, "field 'vipPosition50'");
    view = finder.findRequiredView(source, R.id.time_left_panel, "field 'timeLeftContainer'");
    target.timeLeftContainer = view;
    view = finder.findRequiredView(source, R.id.current_money_amount, "field 'currentMoneyAmount'");
    target.currentMoneyAmount = finder.castView(view, R.id.current_money_amount, "field 'currentMoneyAmount'");
  }

  /**
   * Only the fields are cleared; the click listener stays attached to the button view.
   */
  @Override public void reset(T target) {
    target.submitButton = null;
    target.vipTitle = null;
    target.optionsSeek = null;
    target.mProfileWait = null;
    target.timeLeftView = null;
    target.mProfileSpace = null;
    target.description = null;
    target.vipPosition7 = null;
    target.vipPosition25 = null;
    target.vipPosition50 = null;
    target.timeLeftContainer = null;
    target.currentMoneyAmount = null;
  }
}
