/*
 * Base fragment that owns one non-cancelable ProgressDialog for its subclasses. The dialog is
 * built in onCreate only when an activity is attached. showProgress, hideProgress and the message
 * setters do nothing while the dialog is null, and onDestroy hides it so it does not stay on
 * screen after the fragment goes away.
 */
package ru.quavinia.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;


    public void showProgress() {
        if (progressDialog != null) progressDialog.show();
    }

    public void hideProgress() {
        // Skips dismiss when the fragment is detached, and swallows IllegalStateException so dismissing during
        // teardown does not crash.
        if (progressDialog != null && !isDetached()
                && progressDialog.isShowing()) try {
            progressDialog.dismiss();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Touches outside the dialog and the back key both leave it open, so only hideProgress
            // closes it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }

    public void setProgressMessageRes(int messageRes) {
        // getString resolves the resource through the fragment's context, so this needs the
        // fragment to be attached.
        setProgressMessage(getString(messageRes));
    }

    protected void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        hideProgress();
    }
}
