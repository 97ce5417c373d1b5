/*
 * Question dialog that only swaps in the dialog_confirm layout; newInstance takes no arguments.
 */
package ru.quavinia.android.ui.common;

import com.dating.mylove.R;

public class ConfirmDialog extends QuestionDialog {

    public static ConfirmDialog newInstance() {
        return new ConfirmDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }
}
