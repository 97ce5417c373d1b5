/*
 * Binds the four views of a folder spinner row into a FolderHolder through ButterKnife: inject
 * finds each required view by id in the source, casts it and stores it in the matching field, and
 * reset sets those fields back to null. FolderHolder's constructor calls ButterKnife.inject, which
 * picks this class by the holder's class name plus the $$ViewInjector suffix.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class MessagesContactsFragment$FolderHolder$$ViewInjector<T extends MessagesContactsFragment.FolderHolder> implements ButterKnife.Injector<T> {
  /**
   * If a view id is absent from the source, findRequiredView fails with an error naming the quoted
   * field, so the row layout must contain all four ids.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.folder_name_view, "field 'folderName'");
    target.folderName = finder.castView(view, R.id.folder_name_view, "field 'folderName'");
    view = finder.findRequiredView(source, R.id.message_indicator, "field 'folderMessageInd'");
    target.folderMessageInd = finder.castView(view, R.id.message_indicator, "field 'folderMessageInd'");
    view = finder.findRequiredView(source, R.id.folder_edit_img, "field 'folderEditButton'");
    target.folderEditButton = finder.castView(view, R.id.folder_edit_img, "field 'folderEditButton'");
    view = finder.findRequiredView(source, R.id.spinner_item_category_view, "field 'folderCategoryImage'");
    target.folderCategoryImage = finder.castView(view, R.id.spinner_item_category_view, "field 'folderCategoryImage'");
  }

  @Override public void reset(T target) {
    target.folderName = null;
    target.folderMessageInd = null;
    target.folderEditButton = null;
    target.folderCategoryImage = null;
  }
}
