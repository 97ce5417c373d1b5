/*
 * Shows a rounded, title-less dialog with a title, one text field and OK/Cancel buttons,
 * configured through chained setters before it is shown. The title id, hint id and initial text
 * are saved in onSaveInstanceState and restored in onCreateDialog. The fragment calls
 * onCreateDialog before onCreateView, so the view is built from the restored values. OK hands the
 * trimmed field text to the listener and dismisses; Cancel only dismisses.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

public class EditDialog extends DialogFragment {

    private OnClickListener<String> listener;
    private EditText inputField;
    /**
     * A value of 0 means no hint; onCreateView applies only a nonzero id.
     */
    private int hintId = 0;
    private int titleId;
    private String text;

    public static EditDialog createDialog() {
        return new EditDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state_title_id", titleId);
        outState.putInt("state_hint", hintId);
        outState.putString("state_text", text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        if (savedInstanceState != null) {
            titleId = savedInstanceState.getInt("state_title_id");
            hintId = savedInstanceState.getInt("state_hint");
            text = savedInstanceState.getString("state_text");
        }
        return dialog;
    }

    public EditDialog setInitialText(String text) {
        this.text = text;
        return this;
    }

    public EditDialog setHintId(int hintId) {
        this.hintId = hintId;
        return this;
    }

    public EditDialog setListener(OnClickListener<String> listener) {
        this.listener = listener;
        return this;
    }

    public EditDialog setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title id is used unchecked for the title text below, so setTitleId must have been
        // given a string resource by now.
        View view = inflater.inflate(R.layout.dialog_edit, null);
        ((TextView) view.findViewById(R.id.title)).setText(titleId);
        inputField = view.findViewById(R.id.field);
        if (hintId != 0) {
            inputField.setHint(hintId);
        }
        inputField.setText(text);
        // Puts the cursor after the preset text, e.g. at index 5 for "hello". Null or empty text
        // skips this step.
        if (!TextUtils.isEmpty(text)) {
            inputField.setSelection(text.length());
        }
        ((Button) view.findViewById(R.id.ok)).setOnClickListener(v -> {
            if (listener != null) {
                // The listener receives the trimmed text, e.g. "  abc " becomes "abc". The dialog
                // closes whether or not a listener is set.
                listener.accept(inputField.getText().toString().trim());
            }
            dismiss();
        });

        ((Button) view.findViewById(R.id.cancel)).setOnClickListener(v -> dismiss());
        return view;
    }
}
