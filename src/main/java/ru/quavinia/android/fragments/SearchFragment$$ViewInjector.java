/*
 * Fills the view fields of a SearchFragment from the given source, one field per resource id, and
 * attaches click handlers that call the fragment's openSearchSettings and searchOnMap. inject must
 * run before the fragment touches any of these fields. reset later drops the fragment's references
 * to those views.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class SearchFragment$$ViewInjector<T extends ru.quavinia.android.fragments.SearchFragment> implements ButterKnife.Injector<T> {
  /**
   * Every field reads from source, so this can only run once a layout holding all these ids
   * exists. SearchFragment.onCreateView calls ButterKnife.inject right after inflating
   * fragment_search, and ButterKnife routes that call here.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.profileWait = (android.view.View) finder.a(source, R.id.profile_wait, "field 'mProfileWait'");
    target.profileSpace = (android.view.View) finder.a(source, R.id.profile_space, "field 'mProfileSpace'");
    // The five grids go through castView, which returns the field's own type, GridView. The quoted
    // descriptions are plain text and need not match the Java field names: 'gridview' is passed
    // for gridViewAll.
    target.gridViewAll = finder.castView((View)finder.a(source, R.id.gridview_search_all, "field 'gridview'"), R.id.gridview_search_all, "field 'gridview'");
    target.gridViewNewby = finder.castView((View)finder.a(source, R.id.gridview_search_new, "field 'gridviewNewby'"), R.id.gridview_search_new, "field 'gridviewNewby'");
    target.gridViewOnline = finder.castView((View)finder.a(source, R.id.gridview_search_online, "field 'gridviewOnline'"), R.id.gridview_search_online, "field 'gridviewOnline'");
    target.gridViewRecently = finder.castView((View)finder.a(source, R.id.gridview_search_recently, "field 'gridviewRecently'"), R.id.gridview_search_recently, "field 'gridviewRecently'");
    target.gridViewSearchMe = finder.castView((View)finder.a(source, R.id.gridview_search_searchme, "field 'gridviewSearchMe'"), R.id.gridview_search_searchme, "field 'gridviewSearchMe'");
    android.view.View view;
    // A single lookup serves both the emptyResultButton field and its click handler. The local
    // view is then reused for the map button further down.
    view = (android.view.View) finder.a(source, R.id.btn_search_settings, "field 'emptyResultButton' and method 'openSearchSettings'");
    target.emptyResultButton = (android.widget.Button) finder.castView(view, R.id.btn_search_settings, "field 'emptyResultButton'");
    // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself, so a
    // quick double tap does not start SearchSettingsActivity twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.openSearchSettings();
        }
      });
    target.searchModeSpinner = (android.widget.Spinner) finder.castView((android.view.View)finder.a(source, R.id.search_mode_spinner, "field 'searchModeSpinner'"), R.id.search_mode_spinner, "field 'searchModeSpinner'");
    target.emptyResultNotification = (android.widget.LinearLayout) finder.castView((android.view.View)finder.a(source, R.id.notification_empty, "field 'emptyResultNotification'"), R.id.notification_empty, "field 'emptyResultNotification'");
    target.emptyResultSuggestionText = (android.widget.TextView) finder.castView((android.view.View)finder.a(source, R.id.empty_results_suggestion_text, "field 'emptyResultSuggestionText'"), R.id.empty_results_suggestion_text, "field 'emptyResultSuggestionText'");
    view = (android.view.View) finder.a(source, R.id.search_on_map, "method 'searchOnMap'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.searchOnMap();
        }
      });
  }

  /**
   * Only the fragment's view references are cleared. The click listeners set in inject stay
   * attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.profileWait = null;
    target.profileSpace = null;
    target.gridViewAll = null;
    target.gridViewNewby = null;
    target.gridViewOnline = null;
    target.gridViewRecently = null;
    target.gridViewSearchMe = null;
    target.emptyResultButton = null;
    target.searchModeSpinner = null;
    target.emptyResultNotification = null;
    target.emptyResultSuggestionText = null;
  }
}
