/*
 * Binds six views from the fragment layout to SendGiftFragment's fields by id, casting each with
 * castView. It also adds two listeners: a debounced click on the send button that calls
 * trySendGift, and an editor-action listener on the message field that forwards to
 * onEditorMessageAction. reset nulls the same six fields.
 */
package ru.quavinia.android.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class SendGiftFragment$$ViewInjector<T extends ru.quavinia.android.fragments.SendGiftFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.a(source, R.id.user_gift, "field 'giftChoice'");
    target.giftChoice = finder.castView(view, R.id.user_gift, "field 'giftChoice'");
    view = finder.a(source, R.id.send_gift, "field 'sendGiftButton' and method 'trySendGift'");
    target.sendGiftButton = finder.castView(view, R.id.send_gift, "field 'sendGiftButton'");
    // DebouncingOnClickListener drops clicks that repeat too fast, so a double tap calls
    // trySendGift once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.trySendGift();
      }
    });
    view = finder.a(source, R.id.gift_visible, "field 'giftVisible'");
    target.giftVisible = finder.castView(view, R.id.gift_visible, "field 'giftVisible'");
    view = finder.a(source, R.id.gift_message, "field 'giftMessage' and method 'onEditorMessageAction'");
    target.giftMessage = finder.castView(view, R.id.gift_message, "field 'giftMessage'");
    ((android.widget.TextView)view).setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(
        TextView textView, int actionId, KeyEvent event
      ) {
        // Only the KeyEvent is passed on; textView and actionId are dropped. The returned boolean
        // tells the framework whether the action was consumed.
        return target.onEditorMessageAction(event);
      }
    });
    view = finder.a(source, R.id.user_avatar, "field 'userAvatarView'");
    target.userAvatarView = finder.castView(view, R.id.user_avatar, "field 'userAvatarView'");
    view = finder.a(source, R.id.asset_grid, "field 'giftsGrid'");
    target.giftsGrid = finder.castView(view, R.id.asset_grid, "field 'giftsGrid'");
  }

  /**
   * Nulls every field that inject set, so no old view objects stay on the target.
   */
  @Override public void reset(T target) {
    target.giftChoice = null;
    target.sendGiftButton = null;
    target.giftVisible = null;
    target.giftMessage = null;
    target.userAvatarView = null;
    target.giftsGrid = null;
  }
}
