/*
 * Lets the user delete the account: a reason picked in a spinner and an optional comment become
 * request 252, sent through MyLoveRequestManager while the button is disabled. Success shows a
 * toast, logs out through AuthHelper and finishes the hosting activity. Any error only enables the
 * button again, so the user can retry.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Deletes the account (settings/delete, request 252): the reason chosen and an optional comment
 * go to the server; once it has deleted the profile the session is gone, so the app forgets it
 * and starts over from its launcher.
 */
public class DeleteAccountFragment extends Fragment {

    private Spinner reasonSpinner;
    private EditText reasonText;
    private View deleteButton;

    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account, container, false);
        reasonSpinner = view.findViewById(R.id.delete_reason);
        // The spinner shows the labels of delete_reasons, but deleteAccount sends the entry at the
        // same position in delete_reason_codes, so the two arrays must keep the same length and
        // order: picking the third label sends the third code.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.delete_reasons));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(adapter);
        reasonText = view.findViewById(R.id.delete_reason_text);
        deleteButton = view.findViewById(R.id.delete_account);
        deleteButton.setOnClickListener(v -> deleteAccount());
        return view;
    }

    private void deleteAccount() {
        Request request = new Request(252);
        request.put("reason", getResources().getStringArray(R.array.delete_reason_codes)[reasonSpinner.getSelectedItemPosition()]);
        String text = reasonText.getText().toString().trim();
        // Trimmed first, so a comment of only spaces is left out and the key reason_text is not
        // sent at all.
        if (!TextUtils.isEmpty(text)) {
            request.put("reason_text", text);
        }
        // Stops a second tap while the request runs; only the two error handlers enable it again,
        // since on success the activity closes.
        deleteButton.setEnabled(false);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle bundle) {
                super.onRequestFinished(request, bundle);
                Activity activity = getActivity();
                // The fragment may have been detached by the time the answer arrives; then the
                // toast, the logout and finish are all skipped.
                if (activity != null) {
                    ToastHelper.show(activity, R.string.account_deleted);
                    AuthHelper.logout(activity);
                    activity.finish();
                }
            }

            @Override
            public void handleGenericError() {
                // Does not call super, so for a generic error the only effect here is the button
                // coming back.
                if (deleteButton != null) {
                    deleteButton.setEnabled(true);
                }
            }

            @Override
            public void onRequestCustomError(Request request, Bundle bundle) {
                super.onRequestCustomError(request, bundle);
                if (deleteButton != null) {
                    deleteButton.setEnabled(true);
                }
            }
        });
    }
}
