/*
 * Offers the matched accounts as a tappable list and passes the tapped account's login to the
 * listener that the caller sets. newInstance supplies the list, and setAcceptListener supplies the
 * listener. onCreateDialog builds the rows from both.
 */
package ru.quavinia.android.ui.login;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dating.mylove.R;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.ui.login_phased.oauth.OAuthFragment;
import ru.quavinia.android.vo.OAuthError;

/**
 * The choice of account when a social login matches several of them: the chosen login is handed
 * to the accept listener, which repeats the login with it.
 */
public class LoginAuthDialog extends DialogFragment {

    /**
     * Starts empty, so a null list passed to newInstance still gives an adapter with no rows.
     */
    private List<OAuthError.User> users = new ArrayList<>();
    private OAuthFragment.OnAcceptListener acceptListener;

    public static LoginAuthDialog newInstance(List<OAuthError.User> users) {
        LoginAuthDialog dialog = new LoginAuthDialog();
        if (users != null) {
            dialog.users = users;
        }
        return dialog;
    }

    public void setAcceptListener(OAuthFragment.OnAcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // simple_list_item_1 shows each user through its toString text.
        ArrayAdapter<OAuthError.User> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, users);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_account)
                .setAdapter(adapter, (dialog, which) -> {
                    // With no listener set, a tap only closes the dialog. The index which matches
                    // a position in users because the adapter is built on that same list.
                    if (acceptListener != null) {
                        acceptListener.onAccept(users.get(which).getLogin());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
