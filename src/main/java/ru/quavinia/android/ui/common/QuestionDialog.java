/*
 * Shows a rounded, title-less question dialog with a message, an optional icon above it, up to two
 * buttons and an optional close view. Callers configure it with chained setters before calling
 * show. The flag, message, ids and icon are saved in onSaveInstanceState and restored in
 * onCreateDialog, which runs before onCreateView builds the views from them. Each button runs its
 * listener, if any, and then dismisses the dialog.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

public class QuestionDialog extends DialogFragment {

    /**
     * A text id of 0 hides its button, and an icon id of 0 means no icon. The setters keep message
     * and messageId exclusive.
     */
    private boolean closeVisible = false;
    private int messageId = 0;
    private String message = null;
    private int negativeTextId = 0;
    private int positiveTextId = 0;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private int iconResId = 0;

    public static QuestionDialog createDialog() {
        QuestionDialog dialog = new QuestionDialog();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_close_visible", closeVisible);
        outState.putInt("message_id", messageId);
        outState.putString("message", message);
        outState.putInt("text_positive_id", positiveTextId);
        outState.putInt("text_negative_id", negativeTextId);
        outState.putInt("icon_id", iconResId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        if (savedInstanceState != null) {
            closeVisible = savedInstanceState.getBoolean("is_close_visible", false);
            messageId = savedInstanceState.getInt("message_id");
            message = savedInstanceState.getString("message");
            positiveTextId = savedInstanceState.getInt("text_positive_id");
            negativeTextId = savedInstanceState.getInt("text_negative_id");
            iconResId = savedInstanceState.getInt("icon_id");
        }
        return dialog;
    }

    /**
     * Overridable so that a subclass can supply another layout. That layout must contain views
     * with the close, title, ok and cancel ids that onCreateView looks up.
     */
    public int getLayoutId() {
        return R.layout.dialog_question;
    }

    public QuestionDialog setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
        return this;
    }

    public QuestionDialog setMessageId(int messageId) {
        this.messageId = messageId;
        // Clearing the literal message lets the id take effect, since onCreateView prefers
        // non-empty literal text.
        message = null;
        return this;
    }

    public QuestionDialog setMessageIdWithIcon(int messageId, int iconResId) {
        setMessageId(messageId);
        this.iconResId = iconResId;
        return this;
    }

    public QuestionDialog setMessageText(String message) {
        this.message = message;
        // Zeroing the id leaves the literal text as the only message source.
        messageId = 0;
        return this;
    }

    public QuestionDialog setNegativeButton(int textId, View.OnClickListener listener) {
        negativeTextId = textId;
        negativeListener = listener;
        return this;
    }

    public QuestionDialog setPositiveButton(int positiveTextId, View.OnClickListener positiveListener) {
        this.positiveTextId = positiveTextId;
        this.positiveListener = positiveListener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), null);
        View closeImage = view.findViewById(R.id.close);
        closeImage.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        // The close view only dismisses; it does not call the negative listener.
        closeImage.setOnClickListener(v -> dismiss());
        TextView messageView = view.findViewById(R.id.title);
        // A null or empty literal message falls back to messageId, which must then name a string
        // resource.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setText(messageId);
        }
        if (iconResId != 0) {
            // The icon goes in the top compound drawable slot, so it is drawn above the message;
            // the start, end and bottom slots are cleared.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(messageView, 0, iconResId, 0, 0);
        }
        Button okButton = view.findViewById(R.id.ok);
        if (positiveTextId != 0) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(positiveTextId);
        } else {
            okButton.setVisibility(View.GONE);
        }
        // The listener runs before dismiss, and the dialog closes even when no listener was given.
        okButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
            dismiss();
        });

        Button cancelButton = view.findViewById(R.id.cancel);
        if (negativeTextId != 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(negativeTextId);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // Same order as the OK button: the listener runs first, then the dialog is dismissed.
        cancelButton.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
            dismiss();
        });

        return view;
    }
}
