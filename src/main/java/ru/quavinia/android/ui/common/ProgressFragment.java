package ru.quavinia.android.ui.common;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Fragment holding a non-cancelable progress dialog created with the fragment.
 */
public abstract class ProgressFragment extends BaseFragment {


    private ProgressDialog progressDialog;

    @Override
    public void G1() {
        // Dismissed and then dropped when the view is torn down, so the dialog does not outlive
        // it.
        super.G1();
        dismissProgress();
        progressDialog = null;
    }

    public void dismissProgress() {
        // Skipped while the fragment is being removed; an IllegalStateException from a late
        // dismiss is ignored.
        if (progressDialog != null && !R0() && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    protected void setProgressMessage(int messageID) {
        setProgressText(F0(messageID));
    }

    protected void setProgressText(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    protected void showProgress() {
        // Does nothing if there was no activity when the fragment was created.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void i1(Bundle savedInstanceState) {
        super.i1(savedInstanceState);
        FragmentActivity activity = h0();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            // Neither an outside tap nor Back closes it; only dismissProgress does.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }
}
