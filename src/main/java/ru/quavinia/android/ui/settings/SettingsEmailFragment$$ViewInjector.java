/*
 * Binds SettingsEmailFragment's five view fields for ButterKnife: inject looks each id up in the
 * source and casts it to the field's type, and reset sets them back to null, which onDestroyView
 * triggers so the fragment drops the views of a destroyed layout.
 */
package ru.quavinia.android.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class SettingsEmailFragment$$ViewInjector<T extends SettingsEmailFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView throws when an id is missing and castView when the view has the wrong type;
    // the quoted field name goes into those error messages.
    target.editOldEmailText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.settings_email_old, "field 'editOldEmailText'"), R.id.settings_email_old, "field 'editOldEmailText'");
    target.editNewEmailText = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.settings_email_new, "field 'editNewEmailText'"), R.id.settings_email_new, "field 'editNewEmailText'");
    // No cast, since the field is a plain View.
    target.confirmEmailPanel = (View) finder.findRequiredView(source, R.id.confirm_email_notification, "field 'confirmEmailPanel'");
    target.editOldEmailHeader = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.settings_old_email_header_text, "field 'editOldEmailHeader'"), R.id.settings_old_email_header_text, "field 'editOldEmailHeader'");
    target.editNewEmailHeader = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.settings_new_email_header_text, "field 'editNewEmailHeader'"), R.id.settings_new_email_header_text, "field 'editNewEmailHeader'");
  }

  @Override
  public void reset(T target) {
    target.editOldEmailText = null;
    target.editNewEmailText = null;
    target.confirmEmailPanel = null;
    target.editOldEmailHeader = null;
    target.editNewEmailHeader = null;
  }
}
