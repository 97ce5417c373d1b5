/*
 * Binds and unbinds the fragment's albums list view: inject looks up the required view by id
 * through the finder, casts it to a StickyListHeadersListView and stores it on the target, and
 * reset sets that field back to null.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProfilePhotosFragment$$ViewInjector<T extends ru.quavinia.android.fragments.ProfilePhotosFragment> implements ButterKnife.Injector<T> {

    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.albums_listview, "field 'albumsListView'");
        target.albumsListView = (StickyListHeadersListView) finder.castView(view, R.id.albums_listview, "field 'albumsListView'");
    }

    public void reset(T target) {
        target.albumsListView = null;
    }
}
