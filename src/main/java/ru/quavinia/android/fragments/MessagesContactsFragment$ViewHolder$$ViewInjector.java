package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;
import ru.quavinia.android.views.OnlineView;
import ru.quavinia.android.views.swipemaker.SwipeLayout;

/**
 * Binds the contact row views by id from list_item_contact. The casts must match the view types in
 * the layout. The quoted field names are labels that appear only in error messages.
 */
public class MessagesContactsFragment$ViewHolder$$ViewInjector<T extends MessagesContactsFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.a(source, R.id.contact_avatar, "field 'avatar'");
    target.avatar = (ImageView) finder.a(view, R.id.contact_avatar, "field 'avatar'");
    view = finder.a(source, R.id.contact_checkbox, "field 'checkbox'");
    target.checkbox = (CheckBox) finder.a(view, R.id.contact_checkbox, "field 'checkbox'");
    view = finder.a(source, R.id.contact_name_age, "field 'name_age'");
    target.nameAge = (TextView) finder.a(view, R.id.contact_name_age, "field 'name_age'");
    view = finder.a(source, R.id.contact_last_seen, "field 'last_seen'");
    target.lastSeen = (OnlineView) finder.a(view, R.id.contact_last_seen, "field 'last_seen'");
    view = finder.a(source, R.id.foregroundView, "field 'foregroundPanel'");
    target.foregroundPanel = (SwipeLayout) finder.a(view, R.id.foregroundView, "field 'foregroundPanel'");
    view = finder.a(source, R.id.online_indicator, "field 'onlineIndicator'");
    target.onlineIndicator = (ImageView) finder.a(view, R.id.online_indicator, "field 'onlineIndicator'");
    view = finder.a(source, R.id.contact_count_unread, "field 'count_unread'");
    target.unreadCount = (TextView) finder.a(view, R.id.contact_count_unread, "field 'count_unread'");
    view = finder.a(source, R.id.block_action_button, "field 'blockedAction'");
    target.blockedAction = (ImageButton) finder.a(view, R.id.block_action_button, "field 'blockedAction'");
    view = finder.a(source, R.id.favorite_action_button, "field 'favoriteAction'");
    target.favoriteAction = (ImageButton) finder.a(view, R.id.favorite_action_button, "field 'favoriteAction'");
  }

  /**
   * Clears every bound view reference in the holder.
   */
  @Override public void reset(T target) {
    target.avatar = null;
    target.checkbox = null;
    target.nameAge = null;
    target.lastSeen = null;
    target.foregroundPanel = null;
    target.onlineIndicator = null;
    target.unreadCount = null;
    target.blockedAction = null;
    target.favoriteAction = null;
  }
}
