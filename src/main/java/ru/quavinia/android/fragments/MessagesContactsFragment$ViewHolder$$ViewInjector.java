/*
 * Binds the nine views of a contact list row into a ViewHolder through ButterKnife. inject looks
 * each required view up by id in the source, casts it to the field's type and assigns it, and
 * reset nulls every field again. ViewHolder's constructor calls ButterKnife.inject, which selects
 * this class by the holder's name plus the $$ViewInjector suffix.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;
import ru.quavinia.android.views.OnlineView;
import com.xenione.libs.swipemaker.SwipeLayout;

public class MessagesContactsFragment$ViewHolder$$ViewInjector<T extends MessagesContactsFragment.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a row layout missing any of these ids makes inject fail with an
   * error that quotes the field description.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_avatar, "field 'avatar'");
    target.avatar = (ImageView) finder.castView(view, R.id.contact_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.contact_checkbox, "field 'checkbox'");
    target.checkbox = (CheckBox) finder.castView(view, R.id.contact_checkbox, "field 'checkbox'");
    view = finder.findRequiredView(source, R.id.contact_name_age, "field 'name_age'");
    // The quoted descriptions only label error messages, so name_age, last_seen and count_unread
    // need not match the field names nameAge, lastSeen and unreadCount.
    target.nameAge = (TextView) finder.castView(view, R.id.contact_name_age, "field 'name_age'");
    view = finder.findRequiredView(source, R.id.contact_last_seen, "field 'last_seen'");
    target.lastSeen = (OnlineView) finder.castView(view, R.id.contact_last_seen, "field 'last_seen'");
    view = finder.findRequiredView(source, R.id.foregroundView, "field 'foregroundPanel'");
    // foregroundView is the swipeable panel: the contacts adapter slides it back with translateTo
    // and uses it as the tap target that opens the chat.
    target.foregroundPanel = (SwipeLayout) finder.castView(view, R.id.foregroundView, "field 'foregroundPanel'");
    view = finder.findRequiredView(source, R.id.online_indicator, "field 'onlineIndicator'");
    target.onlineIndicator = (ImageView) finder.castView(view, R.id.online_indicator, "field 'onlineIndicator'");
    view = finder.findRequiredView(source, R.id.contact_count_unread, "field 'count_unread'");
    target.unreadCount = (TextView) finder.castView(view, R.id.contact_count_unread, "field 'count_unread'");
    view = finder.findRequiredView(source, R.id.block_action_button, "field 'blockedAction'");
    target.blockedAction = (ImageButton) finder.castView(view, R.id.block_action_button, "field 'blockedAction'");
    view = finder.findRequiredView(source, R.id.favorite_action_button, "field 'favoriteAction'");
    target.favoriteAction = (ImageButton) finder.castView(view, R.id.favorite_action_button, "field 'favoriteAction'");
  }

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
