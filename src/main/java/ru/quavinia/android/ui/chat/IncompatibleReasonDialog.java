/*
 * Shows a dialog with a reason text, an image and one action button, and reports which way it was
 * closed. newInstance packs the reason, the action's string resource id and a drawable resource id
 * into the fragment arguments. onCreate reads them back, onCreateView finds the views, and
 * onViewCreated fills them and hooks up the clicks. The close button, the action button and the
 * back key each run their optional listener and then dismiss the dialog.
 */
package ru.quavinia.android.ui.chat;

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

public class IncompatibleReasonDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    private TextView reasonView;
    private ImageView imageView;
    private Button actionButton;
    private View closeButton;

    /**
     * Read from the arguments in onCreate. action is passed to Button.setText(int), so it must be
     * a string resource id, and drawableId must be a drawable resource id.
     */
    private String reason;
    private int action;
    private int drawableId;

    /**
     * Set by the chainable setters and not stored in the arguments, so a dialog recreated by the
     * system has them null; onClick and onKey check for that.
     */
    private View.OnClickListener actionListener;
    private View.OnClickListener closeListener;

    public static IncompatibleReasonDialog newInstance(String reason, int action, int drawable) {
        IncompatibleReasonDialog dialog = new IncompatibleReasonDialog();

        Bundle args = new Bundle();
        args.putString("reason", reason);
        args.putInt("action", action);
        args.putInt("drawable_id", drawable);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton.setOnClickListener(this);
        reasonView.setText(reason);
        imageView.setImageResource(drawableId);
        actionButton.setText(action);
        actionButton.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature is only accepted before the window gets its content, which is added after
        // onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        dialog.setOnKeyListener(this);

        return dialog;
    }

    public IncompatibleReasonDialog setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public IncompatibleReasonDialog setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        reason = args.getString("reason");
        action = args.getInt("action");
        drawableId = args.getInt("drawable_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reason_dialog_fragment, null);

        closeButton = view.findViewById(R.id.close);
        reasonView = view.findViewById(R.id.reason);
        actionButton = view.findViewById(R.id.action);
        imageView = view.findViewById(R.id.image);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click not from R.id.close counts as the action. In both cases the dialog is
        // dismissed after the listener runs.
        if (v.getId() == R.id.close) {
            if (closeListener != null) {
                closeListener.onClick(v);
            }
        } else {
            if (actionListener != null) {
                actionListener.onClick(v);
            }
        }
        dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed on both down and up, so the default cancel never runs. The close
        // listener and dismiss fire only on ACTION_UP, once per press, and the listener receives
        // the root view rather than the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (closeListener != null) {
                    closeListener.onClick(this.getView());
                }
                dismiss();
            }

            return true;
        }
        return false;
    }
}
