/*
 * Binds the four FolderViewHolder fields to the views with matching ids under a source view, and
 * clears them again. Each lookup uses findRequiredView, so a missing id fails inside ButterKnife's
 * finder instead of leaving a field null.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class FolderViewHolder$$ViewInjector<T extends FolderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.folder_name_view, "field 'folderName'");
    target.folderName = finder.castView(view, R.id.folder_name_view, "field 'folderName'");
    view = finder.findRequiredView(source, R.id.folder_edit_img, "field 'folderEditButton'");
    target.folderEditButton = finder.castView(view, R.id.folder_edit_img, "field 'folderEditButton'");
    view = finder.findRequiredView(source, R.id.message_indicator, "field 'folderMessageInd'");
    target.folderMessageInd = finder.castView(view, R.id.message_indicator, "field 'folderMessageInd'");
    view = finder.findRequiredView(source, R.id.spinner_item_category_view, "field 'folderCategoryImage'");
    target.folderCategoryImage = finder.castView(view, R.id.spinner_item_category_view, "field 'folderCategoryImage'");
  }

  /**
   * Nulls every bound field so the holder stops referencing the views of the old source.
   */
  @Override public void reset(T target) {
    target.folderName = null;
    target.folderEditButton = null;
    target.folderMessageInd = null;
    target.folderCategoryImage = null;
  }
}
