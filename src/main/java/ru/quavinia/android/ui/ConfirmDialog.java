/*
 * Reuses QuestionDialog's setup, state saving and button handling, swapping only the inflated
 * layout for the confirm one.
 */
package ru.quavinia.android.ui;

import com.dating.mylove.R;

public class ConfirmDialog extends QuestionDialog {

    public static ConfirmDialog newInstance() {
        final ConfirmDialog dialog = new ConfirmDialog();
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_confirm;
    }
}
