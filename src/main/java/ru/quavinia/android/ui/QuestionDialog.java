/*
 * Shows a modal question with a title, an optional icon, up to two buttons and an optional close
 * control, set up through chained setters before showing. onSaveInstanceState writes the six plain
 * values into the bundle, onCreateDialog reads them back, and onCreateView then builds the view
 * from the fields. A button click first runs its listener, then dismisses, and onDismiss reports
 * to the dismiss listener. Subclasses swap the layout through getLayoutRes.
 */
package ru.quavinia.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

public class QuestionDialog extends DialogFragment {
    private int message_id = 0;
    private String message = null;
    /**
     * Zero means no button: onCreateView hides the matching button instead of labelling it.
     */
    private int text_positive_id = 0;
    private int text_negative_id = 0;
    private int icon_id = 0;
    private boolean is_close_visible = false;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    View.OnClickListener dismissListener;

    private void onCloseClick(View v) {
        this.dismiss();
    }

    /**
     * The caller's listener runs before dismiss, so onDismiss and the dismiss listener always come
     * after it.
     */
    private void onPositiveClick(View v) {
        if (positiveListener != null) {
            positiveListener.onClick(v);
        }
        this.dismiss();
    }

    private void onNegativeClick(View v) {
        if (negativeListener != null) {
            negativeListener.onClick(v);
        }
        this.dismiss();
    }

    public QuestionDialog setOnDismissListener(View.OnClickListener _listener) {
        dismissListener = _listener;
        return this;
    }

    /**
     * Clears any text message, because onCreateView prefers a non-empty message over this id.
     */
    public QuestionDialog setMessageId(int message_id) {
        this.message_id = message_id;
        this.message = null;
        return this;
    }

    public QuestionDialog setNegativeButton(final int text_negative_id, View.OnClickListener listener) {
        this.text_negative_id = text_negative_id;
        this.negativeListener = listener;
        return this;
    }

    public QuestionDialog setPositiveButton(final int text_positive_id, View.OnClickListener listener) {
        this.text_positive_id = text_positive_id;
        this.positiveListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is dropped because the layout carries its own title view, and the feature
        // has to be requested before content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        // Reads back what onSaveInstanceState wrote under the same keys; the three listeners are
        // not part of the bundle.
        if (savedInstanceState != null) {
            is_close_visible = savedInstanceState.getBoolean("is_close_visible", false);
            message_id = savedInstanceState.getInt("message_id");
            message = savedInstanceState.getString("message");
            text_positive_id = savedInstanceState.getInt("text_positive_id");
            text_negative_id = savedInstanceState.getInt("text_negative_id");
            icon_id = savedInstanceState.getInt("icon_id");
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(getLayoutRes(), null);
        View closeView = v.findViewById(R.id.close);
        if (is_close_visible)
            closeView.setVisibility(View.VISIBLE);
        else
            closeView.setVisibility(View.GONE);

        closeView.setOnClickListener(vv -> onCloseClick(vv));

        TextView title = (TextView) v.findViewById(R.id.title);
        // Example: with message "Delete?" and a message_id also set, the title shows "Delete?"; a
        // null or empty message falls back to the resource id.
        if (!TextUtils.isEmpty(message)) {
            title.setText(message);
        } else {
            title.setText(message_id);
        }
        // The icon goes in the top slot, above the title text.
        if (icon_id != 0) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(title, 0, icon_id, 0, 0);
        }

        Button b_positive = (Button) v.findViewById(R.id.ok);
        if (text_positive_id != 0) {
            b_positive.setVisibility(View.VISIBLE);
            b_positive.setText(text_positive_id);
        } else
            b_positive.setVisibility(View.GONE);
        b_positive.setOnClickListener(vv -> onPositiveClick(vv));

        Button b_negative = (Button) v.findViewById(R.id.cancel);
        if (text_negative_id != 0) {
            b_negative.setVisibility(View.VISIBLE);
            b_negative.setText(text_negative_id);
        } else
            b_negative.setVisibility(View.GONE);
        b_negative.setOnClickListener(vv -> onNegativeClick(vv));
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // Passes the dialog's root view, or null if no view was created.
            dismissListener.onClick(getView());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_close_visible", is_close_visible);
        outState.putInt("message_id", message_id);
        outState.putString("message", message);
        outState.putInt("text_positive_id", text_positive_id);
        outState.putInt("text_negative_id", text_negative_id);
        outState.putInt("icon_id", icon_id);
    }

    /**
     * Subclasses override this; the returned layout must define close, title, ok and cancel, since
     * onCreateView looks each one up and uses it without a null check.
     */
    public int getLayoutRes() {
        return R.layout.dialog_question;
    }
}
