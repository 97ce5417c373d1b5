/*
 * Shows a rounded, title-less dialog with an image, an optional title and body text, a close view
 * and one action button. A factory packs the resource ids into the fragment arguments, and
 * onCreate reads them back into the protected fields. onCreateView looks up the child views and
 * onViewCreated fills them, so the views exist before they are bound. Clicks on the action button
 * or the close view go to optional listeners and then dismiss the dialog. The back key is routed
 * to the close listener when one is set.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

public class CustomDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * These are filled from the arguments in onCreate. A titleId or textId of 0 hides that view,
     * and text, when not null, takes precedence over textId.
     */
    protected int imageId;
    protected int titleId;
    protected int textId;
    protected CharSequence text;
    protected int actionTextId;
    private View.OnClickListener actionListener;
    private View closeView;
    private ImageView imageView;
    private TextView titleView;
    private TextView textView;
    private Button actionButton;
    private View.OnClickListener closeListener;

    /**
     * Builds a dialog with no title and no literal text, so onViewCreated hides the title and
     * shows textId unless it is 0.
     */
    public static CustomDialog createDialog(int imageId, int textId, int actionTextId) {
        return createWithArgs(imageId, 0, textId, null, actionTextId);
    }

    private static CustomDialog createWithArgs(int imageId, int titleId, int textId, String text, int actionTextId) {
        CustomDialog instance = new CustomDialog();
        Bundle args = new Bundle();
        args.putInt("image_id", imageId);
        args.putInt("title_id", titleId);
        args.putInt("text_id", textId);
        args.putString("text", text);
        args.putInt("action_text_id", actionTextId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeView.setOnClickListener(this);
        imageView.setImageResource(imageId);
        if (titleId != 0) {
            titleView.setText(titleId);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            if (textId == 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(textId);
                textView.setVisibility(View.VISIBLE);
            }
        }
        // actionTextId is passed straight to setText, so it must name a string resource.
        actionButton.setText(actionTextId);
        actionButton.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature is requested before the fragment's view becomes the dialog content, which is
        // the order requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    public CustomDialog setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public CustomDialog setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;

        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            imageId = args.getInt("image_id");
            titleId = args.getInt("title_id");
            textId = args.getInt("text_id");
            text = args.getString("text");
            actionTextId = args.getInt("action_text_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_dialog_fragment, null);
        closeView = view.findViewById(R.id.close);
        imageView = view.findViewById(R.id.image);
        titleView = view.findViewById(R.id.title);
        textView = view.findViewById(R.id.text);
        actionButton = view.findViewById(R.id.action);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Every clicked view other than the close view is treated as the action. Both paths
        // dismiss afterwards, whether or not a listener is set.
        if (view.getId() != R.id.close) {
            if (actionListener != null)
                actionListener.onClick(view);
        } else {
            if (closeListener != null)
                closeListener.onClick(view);
        }
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // With a close listener, both the key-down and the key-up of back are consumed, so the
        // dialog's own back handling does not cancel it. The listener runs once, on key-up, and
        // the dialog stays open unless something dismisses it. Without a close listener, returning
        // false lets back close the dialog normally.
        if (i == KeyEvent.KEYCODE_BACK) {
            if (closeListener != null) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                    closeListener.onClick(getView());
                return true;
            }
        }
        return false;
    }

}
