/*
 * Binds the feedback fragment's views into its package-visible fields by resource id, casting each
 * one to the field's widget type, and wires the submit button to the fragment's submitFeedback
 * method. inject must run before the fragment reads any of these fields, and reset clears them all
 * to null again.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;
import ru.quavinia.android.views.HtmlTextView;

public class SendFeedbackFragment$$ViewInjector<T extends SendFeedbackFragment>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.a(source, R.id.title, "field 'title'");
        target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
        view = finder.a(source, R.id.text, "field 'text'");
        target.text = (HtmlTextView) finder.castView(view, R.id.text, "field 'text'");
        view = finder.a(source, R.id.email, "field 'email'");
        target.email = (EditText) finder.castView(view, R.id.email, "field 'email'");
        view = finder.a(source, R.id.login, "field 'login'");
        target.login = (EditText) finder.castView(view, R.id.login, "field 'login'");
        view = finder.a(source, R.id.message, "field 'message'");
        target.message = (EditText) finder.castView(view, R.id.message, "field 'message'");
        view = finder.a(source, R.id.noauth_form, "field 'noauthForm'");
        // noauthForm and form are plain View fields, so they are assigned without a cast.
        target.noauthForm = view;
        view = finder.a(source, R.id.form, "field 'form'");
        target.form = view;
        view = finder.a(source, R.id.submit, "method 'submitFeedback'");
        // reset does not remove this listener. It keeps a reference to the target and calls
        // submitFeedback for each click that the debouncing base class passes on.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View clicked
            ) {
                target.submitFeedback();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.title = null;
        target.text = null;
        target.email = null;
        target.login = null;
        target.message = null;
        target.noauthForm = null;
        target.form = null;
    }
}
