/*
 * Binds the fragment's paymentHistoryListView field to the view with id payment_history_list,
 * looked up through the finder and cast to StickyListHeadersListView, and sets the field back to
 * null in reset, which the fragment reaches through ButterKnife.reset.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CoinsHistoryFragment$$ViewInjector<T extends CoinsHistoryFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.a(source, R.id.payment_history_list, "field 'paymentHistoryListView'");
        target.paymentHistoryListView = (StickyListHeadersListView) finder.castView(view, R.id.payment_history_list, "field 'paymentHistoryListView'");
    }

    @Override public void reset(T target) {
        target.paymentHistoryListView = null;
    }
}
