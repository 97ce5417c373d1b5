/*
 * Builds and shows a simple question dialog from string resource ids. Callers chain setTitle,
 * setOk and setCancel to record a title and up to two buttons, and then call show. show inflates
 * the layout, hides any button whose text id is still zero, and wires each button to run its
 * listener and then close the dialog.
 */
package ru.quavinia.android.ui.login_phased;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dating.mylove.R;

public class CustomAlertDialog {

    /**
     * Title string resource id, which show passes to setText as it is.
     */
    int titleRes;

    /**
     * Zero means the button was never configured, and show hides it with GONE instead of setting
     * its text.
     */
    private int okTextRes = 0;
    private int cancelTextRes = 0;

    /**
     * May be null, in which case the matching button only closes the dialog.
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public CustomAlertDialog setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public CustomAlertDialog setCancel(int cancelTitleRes, View.OnClickListener listener) {
        this.cancelTextRes = cancelTitleRes;
        this.cancelListener = listener;
        return this;
    }

    public CustomAlertDialog setOk(int okTitleRes, View.OnClickListener listener) {
        this.okTextRes = okTitleRes;
        this.okListener = listener;
        return this;
    }

    public void show(Activity context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_question);
        // The rounded background is applied only when the dialog has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        }
        ((TextView) dialog.findViewById(R.id.title)).setText(titleRes);
        Button ok = dialog.findViewById(R.id.ok);
        if (okTextRes != 0) {
            ok.setVisibility(View.VISIBLE);
            ok.setText(okTextRes);
        } else {
            ok.setVisibility(View.GONE);
        }
        // The listener runs before dismiss, so the dialog is still showing while it executes.
        ok.setOnClickListener(v -> {
            if (okListener != null) {
                okListener.onClick(v);
            }
            dialog.dismiss();
        });


        Button cancel = dialog.findViewById(R.id.cancel);
        if (cancelTextRes != 0) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(cancelTextRes);
        } else {
            cancel.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
            dialog.dismiss();
        });

        dialog.show();
    }


}
