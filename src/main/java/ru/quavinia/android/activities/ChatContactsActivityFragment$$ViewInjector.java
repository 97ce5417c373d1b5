/*
 * Fills the six view fields of ChatContactsActivityFragment: inject gives each field the result of
 * finder.a for its resource id, cast to the field's type, and reset sets the same fields back to
 * null.
 */
package ru.quavinia.android.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class ChatContactsActivityFragment$$ViewInjector<T extends ChatContactsActivityFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.switcherHolder = (View) finder.a(source, R.id.switcher_online, "field 'switcherHolder'");
        target.emptyListView = (View) finder.a(source, R.id.empty_list_container, "field 'emptyListView'");
        target.contactsContainerView = (View) finder.a(source, R.id.contacts_container, "field 'contactsContainerView'");
        target.lostConnectionView = (View) finder.a(source, R.id.connection_error_view, "field 'lostConnectionView'");
        // The progress bar and recycler view go through finder.a twice: the result of the first
        // call, cast to View, becomes the source of the second call, with the same id and
        // description both times.
        target.progressView = (ProgressBar) finder.a((View) finder.a(source, R.id.contacts_progress_view, "field 'progressView'"), R.id.contacts_progress_view, "field 'progressView'");
        target.recyclerView = (RecyclerView) finder.a((View) finder.a(source, R.id.chat_contacts_recycler_view, "field 'recyclerView'"), R.id.chat_contacts_recycler_view, "field 'recyclerView'");
    }

    @Override
    public void reset(T target) {
        // Nulls exactly the fields that inject assigns.
        target.switcherHolder = null;
        target.emptyListView = null;
        target.contactsContainerView = null;
        target.lostConnectionView = null;
        target.progressView = null;
        target.recyclerView = null;
    }

}
