package ru.quavinia.android.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error shown on a field's layout as soon as the user edits the field.
 */
public class ErrorResetTextWatcher implements TextWatcher {

    private final TextInputLayout layout;

    public ErrorResetTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (layout != null) {
            layout.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
