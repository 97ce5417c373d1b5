/*
 * Base fragment that owns a blocking progress dialog for its subclasses; the dialog cannot be
 * cancelled by back or by touching outside. It is created in onCreate, dropped in onStop and
 * recreated in onStart. showProgress, setProgressText and setProgressMessage do nothing while no
 * dialog exists, for instance before an activity is available.
 */
package ru.quavinia.android.ui.common;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public abstract class ProgressFragment extends BaseFragment {


    private ProgressDialog progressDialog;

    @Override
    public void onStart() {
        super.onStart();
        // Recreates the dialog dropped by the previous onStop, or the one onCreate could not make
        // without an activity.
        if (progressDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }
    }

    @Override
    public void onStop() {
        // Dismissed and then dropped when the fragment stops, so the dialog does not outlive
        // it.
        super.onStop();
        dismissProgress();
        progressDialog = null;
    }

    public void dismissProgress() {
        // An IllegalStateException from a late dismiss is ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Resolves the string resource and delegates, so it is a no-op in the same cases as
     * setProgressText.
     */
    protected void setProgressMessage(int messageID) {
        setProgressText(getString(messageID));
    }

    protected void setProgressText(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    protected void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }
}
