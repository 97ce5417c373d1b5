/*
 * Binds the ten widgets of the registration layout to fields of a RegistrationFragment and later
 * clears them. inject looks each view up by resource id in source and casts it to the type of the
 * field it is assigned to, and reset sets every one of those fields back to null. The fragment's
 * fields are package-private, which lets this class in the same package assign them directly.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class RegistrationFragment$$ViewInjector<T extends RegistrationFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, so a layout without one of these ids fails here instead of
   * leaving a null field. The quoted strings only name the field in that failure's message.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_country, "field 'country'");
    // castView takes its result type from the assigned field, so the same call serves spinners,
    // text fields, the radio group and text views.
    target.countrySpinner = finder.castView(view, R.id.settings_country, "field 'country'");
    view = finder.findRequiredView(source, R.id.settings_region, "field 'region'");
    target.regionSpinner = finder.castView(view, R.id.settings_region, "field 'region'");
    view = finder.findRequiredView(source, R.id.settings_city, "field 'city'");
    target.citySpinner = finder.castView(view, R.id.settings_city, "field 'city'");
    view = finder.findRequiredView(source, R.id.editText_name, "field 'name'");
    target.nameEditText = finder.castView(view, R.id.editText_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.edittext_email, "field 'email'");
    target.emailEditText = finder.castView(view, R.id.edittext_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.gender_group, "field 'genderGroup'");
    target.genderGroup = finder.castView(view, R.id.gender_group, "field 'genderGroup'");
    view = finder.findRequiredView(source, R.id.choose_birthday, "field 'birthday'");
    target.birthdayText = finder.castView(view, R.id.choose_birthday, "field 'birthday'");
    view = finder.findRequiredView(source, R.id.user_location, "field 'geoInformaton'");
    target.geoInfoText = finder.castView(view, R.id.user_location, "field 'geoInformaton'");
    view = finder.findRequiredView(source, R.id.email_error, "field 'emailError'");
    target.emailErrorText = finder.castView(view, R.id.email_error, "field 'emailError'");
    view = finder.findRequiredView(source, R.id.name_error, "field 'nameError'");
    target.nameErrorText = finder.castView(view, R.id.name_error, "field 'nameError'");
  }

  /**
   * Nulls exactly the fields that inject set. The fragment's asynchronous callbacks test
   * nameEditText to tell whether the views are still bound.
   */
  @Override public void reset(T target) {
    target.countrySpinner = null;
    target.regionSpinner = null;
    target.citySpinner = null;
    target.nameEditText = null;
    target.emailEditText = null;
    target.genderGroup = null;
    target.birthdayText = null;
    target.geoInfoText = null;
    target.emailErrorText = null;
    target.nameErrorText = null;
  }
}
