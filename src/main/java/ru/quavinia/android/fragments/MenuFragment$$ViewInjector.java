/*
 * Binds the view fields of a MenuFragment target and clears them again, for use through
 * ButterKnife's injection. inject assigns eighteen fields, each from a finder.a call that takes
 * the source object, an id from ru.quavinia.android.R and a text naming the field. reset sets the
 * same eighteen fields to null. A target therefore holds these references only between an inject
 * and the next reset.
 */
package ru.quavinia.android.fragments;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class MenuFragment$$ViewInjector<T extends MenuFragment>  implements ButterKnife.Injector<T> {

  /**
   * Each field takes the value of its finder.a call directly, with no cast. The description string
   * passed with every id is 'field' followed by the Java field name, which may differ from the id
   * name, for example support with R.id.help and competition with R.id.contest.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.search = finder.a(source, R.id.search, "field 'search'");
    target.guests = finder.a(source, R.id.guests, "field 'guests'");
    target.logout = finder.a(source, R.id.logout, "field 'logout'");
    target.blocked = finder.a(source, R.id.blocked, "field 'blocked'");
    target.history = finder.a(source, R.id.history, "field 'history'");
    // For support, name, avatar, competition, cashCounter and hasBonus the result of an inner
    // finder.a call is passed as the source of an outer call with the same id and description.
    // Only the outer result is assigned.
    target.support = finder.a(finder.a(source, R.id.help, "field 'support'"), R.id.help, "field 'support'");
    target.messages = finder.a(source, R.id.messages, "field 'messages'");
    target.settings = finder.a(source, R.id.settings, "field 'settings'");
    target.favorites = finder.a(source, R.id.favorites, "field 'favorites'");
    target.notifications = finder.a(source, R.id.notifications, "field 'notifications'");
    target.name = finder.a(finder.a(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.avatar = finder.a(finder.a(source, R.id.avatar, "field 'avatar'"), R.id.avatar, "field 'avatar'");
    target.ratingUp = finder.a(source, R.id.rating_up, "field 'ratingUp'");
    target.extendVip = finder.a(source, R.id.extend_vip, "field 'extendVip'");
    target.competition = finder.a(finder.a(source, R.id.contest, "field 'competition'"), R.id.contest, "field 'competition'");
    target.cashCounter = finder.a(finder.a(source, R.id.cash_count, "field 'cashCounter'"), R.id.cash_count, "field 'cashCounter'");
    target.competitionPanel = finder.a(source, R.id.contest_panel, "field 'competitionPanel'");
    target.hasBonus = finder.a(finder.a(source, R.id.profile_has_bonus, "field 'hasBonus'"), R.id.profile_has_bonus, "field 'hasBonus'");
  }

  /**
   * Nulls exactly the eighteen fields that inject assigns, so after reset the fragment keeps none
   * of these references. The fields must be injected again before any of them is dereferenced.
   */
  @Override public void reset(T target) {
    target.search = null;
    target.guests = null;
    target.logout = null;
    target.blocked = null;
    target.history = null;
    target.support = null;
    target.messages = null;
    target.settings = null;
    target.favorites = null;
    target.notifications = null;
    target.name = null;
    target.avatar = null;
    target.ratingUp = null;
    target.extendVip = null;
    target.competition = null;
    target.cashCounter = null;
    target.competitionPanel = null;
    target.hasBonus = null;
  }
}
