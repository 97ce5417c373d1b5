package ru.quavinia.android.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;


    /**
     * Does nothing if the dialog was never created because there was no activity.
     */
    public void showProgress() {
        if (progressDialog != null) progressDialog.show();
    }

    public void hideProgress() {
        // Skips dismiss when o() is true, and swallows IllegalStateException so dismissing during
        // teardown does not crash.
        if (progressDialog != null && !o()
                && progressDialog.isShowing()) try {
            progressDialog.dismiss();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            // The dialog cannot be dismissed by the user; only hideProgress closes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
    }

    public void setProgressMessageRes(int messageRes) {
        setProgressMessage(getString(messageRes));
    }

    protected void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    @Override
    public void e() {
        // Closes any visible dialog so it does not outlive the fragment.
        super.e();

        hideProgress();
    }
}
