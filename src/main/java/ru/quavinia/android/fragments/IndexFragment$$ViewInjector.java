/*
 * Binds the fragment's layout views to its fields, attaches its click and editor-action handlers,
 * and clears those fields again on reset. For each view id, inject calls finder.a with source, the
 * id and a description naming the field or method it serves. It casts the result to the field's
 * widget type and assigns it to target. When a view has both a field and a handler, one result is
 * shared by the field assignment and the listener. reset nulls the same fields that inject assigns
 * and does not touch the listeners.
 */
package ru.quavinia.android.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

/**
 * T lets this injector serve any subclass of IndexFragment. Every binding writes one of the
 * fragment's package-visible view fields directly, so renaming or retyping one of those fields
 * means changing the matching line here.
 */
public class IndexFragment$$ViewInjector<T extends IndexFragment> implements ButterKnife.Injector<T> {
    /**
     * Each id is resolved against source and the result is cast. If the layout holds a view of
     * another class under an id, the cast throws ClassCastException at that binding, and the
     * bindings after it never run.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.scrollView = (View) finder.a(source, R.id.main_scroll_view, "field 'scrollView'");
        // The first call's result is cast to View and passed back into finder.a with the same id
        // and description, then cast to ImageView. Every field that has no listener uses this same
        // two-call form.
        target.logoView = (ImageView) finder.a((View) finder.a(source, R.id.index_logo, "field 'logoView'"), R.id.index_logo, "field 'logoView'");
        target.controlsContainer = (View) finder.a(source, R.id.controls_container, "field 'controlsContainer'");
        target.loginPanel = (View) finder.a(source, R.id.login_panel, "field 'loginPanel'");
        target.registrationPanel = (View) finder.a(source, R.id.registration_panel, "field 'registrationPanel'");
        target.loginLogin = (EditText) finder.a((View) finder.a(source, R.id.login_login, "field 'loginLogin'"), R.id.login_login, "field 'loginLogin'");
        // Holds the result shared by a field and its listener, so one object receives both. It is
        // reassigned before each such pair.
        View view;
        view = (View) finder.a(source, R.id.login_password, "field 'loginPassword' and method 'onEditorAction'");
        target.loginPassword = (EditText) finder.a(view, R.id.login_password, "field 'loginPassword'");
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(
                TextView textView,
                int actionId,
                KeyEvent event
            ) {
                // The listener returns the fragment's result. IndexFragment.onEditorAction always
                // returns true, so every editor action on the password field counts as handled.
                return target.onEditorAction(
                    (EditText) finder.a(textView, "onEditorAction", 0, "onEditorAction", 0),
                    actionId,
                    event);
            }
        });
        view = (View) finder.a(source, R.id.login_password_question, "field 'passwordQuestion' and method 'openFeedbackWithoutAuth'");
        target.passwordQuestion = (TextView) finder.a(view, R.id.login_password_question, "field 'passwordQuestion'");
        // ButterKnife's debouncing listener calls doClick once for clicks that arrive before the
        // first has been processed, so a double tap runs openFeedbackWithoutAuth once. The clicked
        // view argument is ignored.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.openFeedbackWithoutAuth();
            }
        });
        // The two tab radio buttons route to showLoginTab and showRegistrationTab. The fragment's
        // restoreFormState triggers these same listeners through performClick.
        view = (View) finder.a(source, R.id.login_tab, "field 'loginTabButton' and method 'showLoginTab'");
        target.loginTabButton = (RadioButton) finder.a(view, R.id.login_tab, "field 'loginTabButton'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.showLoginTab();
            }
        });
        view = (View) finder.a(source, R.id.registration_tab, "field 'regTabButton' and method 'showRegistrationTab'");
        target.regTabButton = (RadioButton) finder.a(view, R.id.registration_tab, "field 'regTabButton'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.showRegistrationTab();
            }
        });
        // The three location spinners are bound here without listeners. The fragment attaches its
        // own item-selected listeners to them after injection.
        target.country = (Spinner) finder.a((View) finder.a(source, R.id.index_settings_country, "field 'country'"), R.id.index_settings_country, "field 'country'");
        target.region = (Spinner) finder.a((View) finder.a(source, R.id.index_settings_region, "field 'region'"), R.id.index_settings_region, "field 'region'");
        target.city = (Spinner) finder.a((View) finder.a(source, R.id.index_settings_city, "field 'city'"), R.id.index_settings_city, "field 'city'");
        target.errorMessageView = (TextView) finder.a((View) finder.a(source, R.id.index_error_message_view, "field 'errorMessageView'"), R.id.index_error_message_view, "field 'errorMessageView'");
        target.logoPlaceholder = (View) finder.a(source, R.id.index_logo_placeholder, "field 'logoPlaceholder'");
        view = (View) finder.a(source, R.id.index_term_of_use, "field 'termOfUseAgreement' and method 'showTermOfUseAgreement'");
        target.termOfUseAgreement = (Button) finder.a(view, R.id.index_term_of_use, "field 'termOfUseAgreement'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.showTermOfUseAgreement();
            }
        });
        // The name field forwards editor actions to onEditorNameAction. The method name in the
        // description differs from the listener's callback name.
        view = (View) finder.a(source, R.id.signup_name, "field 'signupName' and method 'onEditorNameAction'");
        target.signupName = (EditText) finder.a(view, R.id.signup_name, "field 'signupName'");
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(
                TextView textView,
                int actionId,
                KeyEvent event
            ) {
                return target.onEditorNameAction(
                    (EditText) finder.a(textView, "onEditorAction", 0, "onEditorNameAction", 0),
                    actionId,
                    event);
            }
        });
        // The email field forwards editor actions to onEditorRegAction, which acts only on the
        // Done action.
        view = (View) finder.a(source, R.id.signup_email, "field 'signupEmail' and method 'onEditorRegAction'");
        target.signupEmail = (EditText) finder.a(view, R.id.signup_email, "field 'signupEmail'");
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(
                TextView textView,
                int actionId,
                KeyEvent event
            ) {
                return target.onEditorRegAction(
                    (EditText) finder.a(textView, "onEditorAction", 0, "onEditorRegAction", 0),
                    actionId,
                    event);
            }
        });
        // The gender group gets no listener here; the fragment sets its checked-change listener
        // itself. The two radio buttons are bound so the fragment can check them from server
        // suggestions.
        target.signupGenderGroup = (RadioGroup) finder.a((View) finder.a(source, R.id.gender_group, "field 'signupGenderGroup'"), R.id.gender_group, "field 'signupGenderGroup'");
        target.signupGenderMale = (RadioButton) finder.a((View) finder.a(source, R.id.gender_boy, "field 'signupGenderMale'"), R.id.gender_boy, "field 'signupGenderMale'");
        target.signupGenderFemale = (RadioButton) finder.a((View) finder.a(source, R.id.gender_girl, "field 'signupGenderFemale'"), R.id.gender_girl, "field 'signupGenderFemale'");
        view = (View) finder.a(source, R.id.signup_birthday, "field 'signupBirthday' and method 'chooseBirthday'");
        target.signupBirthday = (TextView) finder.a(view, R.id.signup_birthday, "field 'signupBirthday'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.chooseBirthday();
            }
        });
        target.signupLocation = (TextView) finder.a((View) finder.a(source, R.id.signup_location, "field 'signupLocation'"), R.id.signup_location, "field 'signupLocation'");
        view = (View) finder.a(source, R.id.signup_location_panel, "field 'signupLocationPanel' and method 'onLocationPanelClick'");
        // The field is declared as View, so the shared result is stored without a further cast.
        target.signupLocationPanel = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.onLocationPanelClick();
            }
        });
        target.signupLocationArrow = (ImageView) finder.a((View) finder.a(source, R.id.signup_location_arrow_img, "field 'signupLocationArrow'"), R.id.signup_location_arrow_img, "field 'signupLocationArrow'");
        target.geoPanel = (View) finder.a(source, R.id.index_geo_info_panel, "field 'geoPanel'");
        target.geoPanelLoader = (ProgressBar) finder.a((View) finder.a(source, R.id.geo_info_pane_loader, "field 'geoPanelLoader'"), R.id.geo_info_pane_loader, "field 'geoPanelLoader'");
        // Views bound only for a click have no field, so reset has nothing of theirs to clear.
        view = (View) finder.a(source, R.id.submit_login, "method 'submitLogin'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.submitLogin();
            }
        });
        view = (View) finder.a(source, R.id.submit_registration, "method 'submitRegistration'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.submitRegistration();
            }
        });
        // Five social sign-in buttons each call a no-argument fragment method. Four of those
        // methods open the same web auth activity, each with a different service key.
        view = (View) finder.a(source, R.id.btn_vk, "method 'vkAuth'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.vkAuth();
            }
        });
        view = (View) finder.a(source, R.id.btn_mail, "method 'mailAuth'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.mailAuth();
            }
        });
        view = (View) finder.a(source, R.id.btn_ok, "method 'odnoklassnikiAuth'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.odnoklassnikiAuth();
            }
        });
        view = (View) finder.a(source, R.id.btn_fb, "method 'facebookAuth'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.facebookAuth();
            }
        });
        view = (View) finder.a(source, R.id.btn_gp, "method 'googlePlusAuth'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
                View clicked
            ) {
                target.googlePlusAuth();
            }
        });
    }

    /**
     * Nulls every one of the 27 fields that inject assigns, so the fragment drops its references
     * to the old view tree. Listeners already set on those views stay in place.
     */
    @Override public void reset(T target) {
        target.scrollView = null;
        target.logoView = null;
        target.controlsContainer = null;
        target.loginPanel = null;
        target.registrationPanel = null;
        target.loginLogin = null;
        target.loginPassword = null;
        target.passwordQuestion = null;
        target.loginTabButton = null;
        target.regTabButton = null;
        target.country = null;
        target.region = null;
        target.city = null;
        target.errorMessageView = null;
        target.logoPlaceholder = null;
        target.termOfUseAgreement = null;
        target.signupName = null;
        target.signupEmail = null;
        target.signupGenderGroup = null;
        target.signupGenderMale = null;
        target.signupGenderFemale = null;
        target.signupBirthday = null;
        target.signupLocation = null;
        target.signupLocationPanel = null;
        target.signupLocationArrow = null;
        target.geoPanel = null;
        target.geoPanelLoader = null;
    }
}
